/*
 * Drives the place-filter list. loadPlaces reads every city from PlacesDBManager and the
 * previously chosen place type and id from SharePrefsHelper, then tells the weakly held view which
 * row to mark and which city group to expand. Picks arrive through selectedPlace, for a hotspot or
 * district row, or through selectedNearbyOrSelfDefined; both write the choice back to preferences
 * and pop the view. mType selects the key set: 0 uses the filter keys and 1 uses the search keys.
 * selectedPlace indexes into mCities, so loadPlaces, through start or reloadData, must have run
 * first.
 */
package tw.norratec.gulu.presenter;

import android.app.Activity;

import com.google.common.base.Optional;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.presenter.IFilterPlacePresenter;
import tw.norratec.gulu.contract.view.IFilterPlaceView;
import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.model.City;
import tw.norratec.gulu.model.District;
import tw.norratec.gulu.model.Hotspot;
import tw.norratec.gulu.model.Place;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.ui.fragment.FilterPlaceFragment;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.PermissionChecker;
import tw.norratec.gulu.util.SharePrefsHelper;

public class FilterPlacePresenter implements IFilterPlacePresenter {
    private static final String TAG = LogUtils.makeLogTag(FilterPlacePresenter.class);
    /**
     * Held weakly so the presenter does not keep the view alive. mView.get() returns null once the
     * view is collected.
     */
    private WeakReference<IFilterPlaceView> mView;
    @Inject
    public PlacesDBManager mPlacesDBManager;
    @Inject
    public SharePrefsHelper mSharePrefsHelper;
    /**
     * Filled by loadPlaces. Group positions coming from the view are indexes into this list.
     */
    private List<City> mCities;
    private int selectedPlaceId;
    private Place.ContentType selectedPlaceType;
    private @FilterPlaceFragment.TYPE int mType;
    private Activity mActivity;

    public FilterPlacePresenter(Activity activity, IFilterPlaceView view, @FilterPlaceFragment.TYPE int type) {
        mView = new WeakReference<>(view);
        mActivity = activity;
        mType = type;

        ((GuluApplication)activity.getApplication())
                .getApplicationComponent()
                .inject(this);
    }

    /**
     * Both start and reloadData rerun the full load, querying the database again each time.
     */
    @Override
    public void start() {
        loadPlaces();
    }

    @Override
    public void reloadData() {
        loadPlaces();
    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }

    @Override
    public void destroy() {
    }

    /**
     * The group position picks the city and the child position picks the row within it. A city
     * with hotspots is read as a hotspot list even if it also has districts. If it has neither,
     * nothing is saved and the view stays.
     */
    @Override
    public void selectedPlace(int childPosition, int groupPosition) {
        FirebaseHelper.AnalyticsLog(mActivity, "選擇地點");
        Optional<Integer> seleceted = Optional.absent();

        City city = mCities.get(groupPosition);

        if (city.getHotspots().isPresent()) {
            Hotspot hotspot = city.getHotspots().get().get(childPosition);
            // fromNullable yields absent for a null id. That skips the id save and the pop below,
            // while the place type is still written.
            seleceted = Optional.fromNullable(hotspot.getId());

            switch (mType) {
                case 0:
                    mSharePrefsHelper.put(Configs.SELECTED_PLACE_TYPE, Place.ContentType.hotspot.getRawValue());
                    break;
                case 1:
                    mSharePrefsHelper.put(Configs.SEARCH_SELECTED_PLACE_TYPE, Place.ContentType.hotspot.getRawValue());
                    break;
            }

            selectedPlaceType = Place.ContentType.hotspot;
        } else if (city.getDistricts().isPresent()) {
            District district = city.getDistricts().get().get(childPosition);
            seleceted = Optional.fromNullable(district.getId());

            switch (mType) {
                case 0:
                    mSharePrefsHelper.put(Configs.SELECTED_PLACE_TYPE, Place.ContentType.district.getRawValue());
                    break;
                case 1:
                    mSharePrefsHelper.put(Configs.SEARCH_SELECTED_PLACE_TYPE, Place.ContentType.district.getRawValue());
                    break;
            }

            selectedPlaceType = Place.ContentType.district;
        }

        // The id is written only after the type, and the view is popped only when an id was found.
        if (seleceted.isPresent()) {
            switch (mType) {
                case 0:
                    mSharePrefsHelper.put(Configs.SELECTED_PLACE_ID, seleceted.get());
                    break;
                case 1:
                    mSharePrefsHelper.put(Configs.SEARCH_SELECTED_PLACE_ID, seleceted.get());
                    break;
            }

            selectedPlaceId = seleceted.get();

            if (isViewPresent()) {
                mView.get().popBack();
            }
        }
    }

    @Override
    public void selectedNearbyOrSelfDefined(Place.ContentType type) {
        FirebaseHelper.AnalyticsLog(mActivity, "選擇地點");
        switch (type) {
            case nearby:
                switch (PermissionChecker.locationPermission(mActivity.getApplicationContext())) {
                    case allow:
                        switch (mType) {
                            case 0:
                                mSharePrefsHelper.put(Configs.SELECTED_PLACE_TYPE, Place.ContentType.nearby.getRawValue());
                                break;
                            case 1:
                                mSharePrefsHelper.put(Configs.SEARCH_SELECTED_PLACE_TYPE, Place.ContentType.nearby.getRawValue());
                                break;
                        }

                        if (isViewPresent()) {
                            mView.get().popBack();
                        }
                        break;
                    case denied:
                        ((BaseActivity)mActivity).requestLocatePermission(ResourcesService.getInstance(mActivity)
                                .getString(R.string.location_authorized_denied));
                        break;
                }
                break;
            case selfDefined:
                mView.get().popToFilterPickLocation();
                break;
        }
    }

    /**
     * With nothing stored, both the type and the id default to 0. The type is then resolved by
     * getTypeByRawValue.
     */
    public void loadPlaces() {
        mCities = mPlacesDBManager.queryItems();

        // Stays 0 when mType is neither 0 nor 1.
        int type = 0;

        switch (mType) {
            case 0:
                type = mSharePrefsHelper.get(Configs.SELECTED_PLACE_TYPE, 0);
                selectedPlaceId = mSharePrefsHelper.get(Configs.SELECTED_PLACE_ID, 0);
                break;
            case 1:
                type = mSharePrefsHelper.get(Configs.SEARCH_SELECTED_PLACE_TYPE, 0);
                selectedPlaceId = mSharePrefsHelper.get(Configs.SEARCH_SELECTED_PLACE_ID, 0);
                break;
        }

        selectedPlaceType = Place.ContentType.getTypeByRawValue(type);

        // nearby and selfDefined show the list with the stored id as it is. hotspot first looks up
        // the stored place so it can also expand the city that owns it.
        switch (selectedPlaceType) {
            case nearby:
                if (isViewPresent()) {
                    mView.get().showList(mCities, selectedPlaceId, selectedPlaceType);
                }
                break;
            case selfDefined:
                if (isViewPresent()) {
                    mView.get().showList(mCities, selectedPlaceId, selectedPlaceType);
                }
                break;
            case city:
                Optional<Place> place = mPlacesDBManager.queryItem(selectedPlaceId, selectedPlaceType);
                if (place.isPresent()) {
                }
                break;
            case district:
                Optional<Place> place1 = mPlacesDBManager.queryItem(selectedPlaceId, selectedPlaceType);
                if (place1.isPresent()) {
                }
                break;
            case hotspot:
                Optional<Place> place2 = mPlacesDBManager.queryItem(selectedPlaceId, selectedPlaceType);
                if (place2.isPresent()) {
                    // The cast relies on queryItem returning a Hotspot when asked for the hotspot
                    // type.
                    Hotspot hotspot = (Hotspot) place2.get();
                    if (isViewPresent()) {
                        mView.get().showList(mCities, hotspot.getId(), selectedPlaceType);
                    }

                    // Matches by city id, not by position, and passes each matching index to
                    // showExpand. For example, a hotspot whose city id equals the third city's id
                    // expands group 2.
                    for (int i = 0; i < mCities.size(); i++) {
                        if (mCities.get(i).getId() == hotspot.getCityId()) {
                            if (isViewPresent()) {
                                mView.get().showExpand(i);
                            }
                        }
                    }
                }
                break;
        }
    }

}
