/*
 * Backs the shop-recommendation filter screen. It restores the last chosen place, radius, category
 * and price range from shared preferences, shows their labels, and lets the user change each
 * through dialogs or list screens, saving each choice back. As a LocationManager callback it
 * receives fixes, keeps them as userLocation, stores the coordinates, and turns them into an
 * address shown when the place type is nearby. goSuggestion combines the selections with a
 * location into a RecommendShopFilter for the view. start must run before the filter methods
 * because it loads the lists they index, and destroy unregisters the location callback.
 */
package tw.norratec.gulu.presenter;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.SpannableStringBuilder;

import com.google.common.base.Optional;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.presenter.IRecommendShopPresenter;
import tw.norratec.gulu.contract.view.IRecommendShopView;
import tw.norratec.gulu.enums.FilterType;
import tw.norratec.gulu.io.CategoryDBManager;
import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.io.PriceRangeDBManager;
import tw.norratec.gulu.io.RadiusDBManager;
import tw.norratec.gulu.model.Category;
import tw.norratec.gulu.model.City;
import tw.norratec.gulu.model.Hotspot;
import tw.norratec.gulu.model.Place;
import tw.norratec.gulu.model.Place.ContentType;
import tw.norratec.gulu.model.PriceRange;
import tw.norratec.gulu.model.Radius;
import tw.norratec.gulu.model.RecommendShopFilter;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.LocationManager;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.ParserUtils;
import tw.norratec.gulu.util.PermissionChecker;
import tw.norratec.gulu.util.SharePrefsHelper;

public class RecommendShopPresenter implements IRecommendShopPresenter, LocationManager.OnLocateCallback, ParserUtils.OnConvertAddressListener {
    private static final String TAG = LogUtils.makeLogTag(RecommendShopPresenter.class);

    private WeakReference<IRecommendShopView> mView;
    private Context mContext;
    private Activity mActivity;
    private ResourcesService mResourcesService;
    private LocationManager mLocationManager;

    @Inject
    public CategoryDBManager mCategoryDBManager;
    @Inject
    public PlacesDBManager mPlacesDBManager;
    @Inject
    public PriceRangeDBManager mPriceRangeDBManager;
    @Inject
    public RadiusDBManager mRadiusDBManager;
    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    /**
     * Current selections, restored by initialToLastStatusFilters; radius, category and price-range
     * ids are also changed by selectedFilter. Each id is 0 when nothing is stored.
     */
    private ContentType selectedPlaceType;
    private int selectedPlaceId;
    private String selfDefinedAddress;
    private Location selfDefinedLocation;
    private int selectedRadiusId;
    private int selectedCategoryId;
    private int selectedPriceRangeId;

    /**
     * Null until a fix arrives or goSuggestion pulls one; goSuggestion reuses it once set, while
     * onLocateSuccess replaces it.
     */
    private Location userLocation;

    private List<City> cities;
    /**
     * Filled only in performRadiusFilter, so a radius selection in selectedFilter needs that
     * dialog to have opened first; categories and priceRanges are filled in start.
     */
    private List<Radius> radius;
    private List<Category> categories;
    private List<PriceRange> priceRanges;

    public RecommendShopPresenter(Activity activity, IRecommendShopView view){
        this.mActivity = activity;
        // The base context serves resources, preferences and address lookups; the Activity itself
        // is kept for permission checks and for the cast to BaseActivity in goSuggestion.
        this.mContext = mActivity.getBaseContext();
        this.mView = new WeakReference<>(view);
        this.mResourcesService = ResourcesService.getInstance(mContext);
        this.mLocationManager = LocationManager.getInstance(mActivity.getApplicationContext());
        ((GuluApplication) mContext.getApplicationContext()).getApplicationComponent().inject(this);
    }

    @Override
    public void start() {
        // Loaded only here; reloadData restores the selections but reuses these lists.
        priceRanges = mPriceRangeDBManager.queryItems();
        categories = mCategoryDBManager.queryItems();
        // Registered before restoring the filters because the nearby case may call updateLocation,
        // whose answer arrives through onLocateSuccess.
        mLocationManager.registerCallback(this);
        initialToLastStatusFilters();
    }

    @Override
    public void reloadData() {
        initialToLastStatusFilters();
    }

    @Override
    public boolean isViewPresent(){
        return this.mView.get() != null;
    }

    @Override
    public void destroy() {
        mLocationManager.unregisterCallback(this);
    }

    @Override
    public void performPlaceFilter() {
        if(isViewPresent())
            mView.get().popToPlaceList();
    }

    @Override
    public void performRadiusFilter() {
        String title = mResourcesService.getString(R.string.filter_radius_select_title);
        String cancelText = mResourcesService.getString(R.string.cancel);
        radius = mRadiusDBManager.queryItems();
        // Each entry is the radius value formatted by ParserUtils.convertDistance. The dialog's
        // chosen position maps straight back into this list in selectedFilter.
        String items[] = new String[radius.size()];

        for(int i = 0; i < radius.size(); i++) {
            items[i] = ParserUtils.convertDistance(mContext, radius.get(i).getValue());
        }

        if(isViewPresent())
            mView.get().popFilterDialog(title, items, cancelText, FilterType.radius);
    }

    @Override
    public void performCategoryFilter() {
        if(isViewPresent())
            mView.get().popToCategoryList(categories);
    }

    @Override
    public void performPriceFilter() {
        String title = mResourcesService.getString(R.string.filter_price_range_select_title);
        String cancelText = mResourcesService.getString(R.string.cancel);
        String items[] = new String[priceRanges.size()];

        for(int i = 0; i < priceRanges.size(); i++) {
            items[i] = priceRanges.get(i).getName();
        }

        if(isViewPresent())
            mView.get().popFilterDialog(title, items, cancelText, FilterType.priceRange);
    }

    /**
     * position indexes the list the dialog or category screen was built from. Each branch assigns
     * the chosen id to its field and writes it to preferences in one expression, so reloadData
     * later restores it, then updates the label.
     */
    @Override
    public void selectedFilter(Integer position, FilterType type) {
        switch (type) {
            case radius:
                FirebaseHelper.AnalyticsLog(mContext, "選擇範圍");

                mSharePrefsHelper.put(
                        Configs.SELECTED_RADIUS_ID,
                        selectedRadiusId = radius.get(position).getId()
                );

                if(isViewPresent())
                    mView.get().updateRadiusText(
                            ParserUtils.convertDistance(mContext, radius.get(position).getValue())
                    );

                break;
            case category:
                FirebaseHelper.AnalyticsLog(mContext, "選擇分類");

                mSharePrefsHelper.put(
                        Configs.SELECTED_CATEGORY_ID,
                        selectedCategoryId = categories.get(position).getId()
                );

                if(isViewPresent())
                    mView.get().updateCategoryText(
                            categories.get(position).getName()
                    );

                break;
            case priceRange:
                FirebaseHelper.AnalyticsLog(mContext, "選擇價位");

                mSharePrefsHelper.put(
                        Configs.SELECTED_PRICE_RANGE_ID,
                        selectedPriceRangeId = priceRanges.get(position).getId()
                );

                if(isViewPresent())
                    mView.get().updatePriceRangeText(
                            priceRanges.get(position).getName()
                    );

                break;
        }
    }

    @Override
    public int getSelectedCategoryId() {
        return selectedCategoryId;
    }

    @Override
    public void goSuggestion() {
        // A lookup happens only without a fix. With permission granted it takes the best known
        // fix, which may still be null. When permission is denied, it asks the activity, which
        // must be a BaseActivity, for permission and stops. Any other status leaves userLocation
        // unchanged.
        if (userLocation == null) {
            switch (PermissionChecker.locationPermission(mActivity.getApplicationContext())) {
                case allow:
                    userLocation = mLocationManager.getInstantBestLocation();
                    break;

                case denied:
                    ((BaseActivity)mActivity).requestLocatePermission(
                            mResourcesService.getString(R.string.cannot_recommend_nearby_shop)
                    );
                    return;
            }
        }

        // Still no fix, so no filter is built and the user is asked to wait.
        if(userLocation == null){
            if(isViewPresent())
                mView.get().showNeedLocationToast(mResourcesService.getString(R.string.locating_please_wait));
        } else {
            RecommendShopFilter filter;
            // Only the selfDefined type carries selfDefinedLocation, and it passes no userLocation
            // so that the picked place is the one sent. Every other type passes null for it.
            if (selectedPlaceType != ContentType.selfDefined) {
                filter = new RecommendShopFilter(
                        selectedPlaceType,
                        selectedPlaceId,
                        userLocation,
                        null,
                        selectedRadiusId,
                        selectedCategoryId,
                        selectedPriceRangeId,
                        priceRanges.get(0).getId()
                );
            } else {
                filter = new RecommendShopFilter(
                    selectedPlaceType,
                    selectedPlaceId,
                    null,
                    selfDefinedLocation,
                    selectedRadiusId,
                    selectedCategoryId,
                    selectedPriceRangeId,
                    priceRanges.get(0).getId()
                );
            }

            if(isViewPresent())
                mView.get().popToRecommendResult(filter);
        }
    }

    @Override
    public void confirmGuide() {
        // Overrides the true default read in checkGuide, so the guide is not shown again.
        mSharePrefsHelper.put(Configs.IS_FIRST_TIME_TO_RECOMMEND, false);
    }

    @Override
    public void checkGuide() {
        boolean isFirstTime = mSharePrefsHelper.get(Configs.IS_FIRST_TIME_TO_RECOMMEND, true);

        if(isFirstTime && isViewPresent()){
            mView.get().showRecommendGuide();
        }
    }

    public int getSelectedPlaceId() {
        return selectedPlaceId;
    }

    @Override
    public void onLocateSuccess(Location location) {
        // userLocation takes LocationManager's best fix, while the address lookup and the stored
        // coordinates use the location passed in.
        userLocation = mLocationManager.getInstantBestLocation();
        ParserUtils.convertAddress(mContext, location, this);
        saveUserLocationInSharePref(location);
    }

    @Override
    public void onConvertAddressFinish(String address){
        // The address is shown and saved only for the nearby type; for any other type the result
        // is dropped. USER_ADDRESS is also what initialToLastStatusFilters reads into
        // selfDefinedAddress.
        if(selectedPlaceType == ContentType.nearby){
            if(isViewPresent())
                mView.get().updatePlaceText(address);

            mSharePrefsHelper.put(Configs.USER_ADDRESS, address);
        }
    }

    @Override
    public void onLocateStatusChange(int status) {
        // Only a status of 0 changes the label; other values are ignored.
        if (status == 0 && isViewPresent()) {
            mView.get().updatePlaceText("out of service");
        }
    }

    @Override
    public void onLocateTimeout() {
        if(isViewPresent())
            mView.get().updatePlaceText(mResourcesService.getString(R.string.locate_fail));
    }

    private void saveUserLocationInSharePref(Location location) {
        mSharePrefsHelper.put(Configs.USER_LATITUDE, location.getLatitude());
        mSharePrefsHelper.put(Configs.USER_LONGITUDE, location.getLongitude());

        // Seconds, stored as a string: 1500000000123 ms becomes "1500000000".
        Long tsLong = System.currentTimeMillis() / 1000;
        String timeStamp = tsLong.toString();
        mSharePrefsHelper.put(Configs.TIMESTAMP, timeStamp);
    }

    /**
     * Restores the ids first, then the place label by type, then the other three labels. An
     * unknown place-type raw value leaves selectedPlaceType as it was and shows no place label.
     */
    private void initialToLastStatusFilters(){
        int placeTypeRawValue = mSharePrefsHelper.get(Configs.SELECTED_PLACE_TYPE, 0);
        selectedPlaceId = mSharePrefsHelper.get(Configs.SELECTED_PLACE_ID, 0);
        selectedRadiusId = mSharePrefsHelper.get(Configs.SELECTED_RADIUS_ID, 0);
        selectedCategoryId = mSharePrefsHelper.get(Configs.SELECTED_CATEGORY_ID, 0);
        selectedPriceRangeId = mSharePrefsHelper.get(Configs.SELECTED_PRICE_RANGE_ID, 0);
        selfDefinedAddress = mSharePrefsHelper.get(Configs.USER_ADDRESS, "");
        // Rebuilt on every call from the stored float coordinates, so with none stored it sits at
        // 0, 0.
        selfDefinedLocation = new Location("google");
        selfDefinedLocation.setLongitude(mSharePrefsHelper.get(Configs.FILTER_SELF_DEFINED_PLACE_LONGITUDE, 0.0f));
        selfDefinedLocation.setLatitude(mSharePrefsHelper.get(Configs.FILTER_SELF_DEFINED_PLACE_LATITUDE, 0.0f));
        ContentType type = ContentType.getTypeByRawValue(placeTypeRawValue);

        if(type != null) {
            selectedPlaceType = type;

            switch (ContentType.getTypeByRawValue(placeTypeRawValue)){
                case district:
                    Optional<Place> districtPlace = mPlacesDBManager.queryItem(selectedPlaceId, ContentType.district);
                    if(districtPlace.isPresent() && isViewPresent())
                        mView.get().updatePlaceText(districtPlace.get().getName());
                    break;
                case hotspot:
                    Optional<Place> HotspotPlace = mPlacesDBManager.queryItem(selectedPlaceId, ContentType.hotspot);
                    if(HotspotPlace.isPresent()){
                        Hotspot hotspot = (Hotspot) HotspotPlace.get();
                        // Expects the hotspot's city row to exist, because Guava's Optional.get
                        // throws when the value is absent.
                        City city = (City) mPlacesDBManager.queryItem(hotspot.getCityId(), ContentType.city).get();
                        // The label shows the city and the hotspot on two lines.
                        SpannableStringBuilder placeText = new SpannableStringBuilder(city.getName());
                        placeText.append("\n");
                        placeText.append(hotspot.getName());
                        if(isViewPresent())
                            mView.get().updatePlaceText(placeText);
                    }
                    break;
                case nearby:
                    switch (PermissionChecker.locationPermission(mActivity.getApplicationContext())) {
                        case allow:
                            if(isViewPresent())
                                mView.get().showLocatingProgress();

                            // 我附近
                            Location location = mLocationManager.getInstantBestLocation();
                            // With a cached fix, the address lookup starts now and its result
                            // arrives in onConvertAddressFinish. Otherwise a fresh fix is
                            // requested, and onLocateSuccess converts it.
                            if(location != null){
                                ParserUtils.convertAddress(mContext, location, this);
                            } else{
                                mLocationManager.updateLocation();
                            }
                            break;
                        case denied:
                            if(isViewPresent())
                                mView.get().updatePlaceText(mResourcesService.getString(R.string.filter_places_nearby));
                            break;
                    }
                    break;
                case selfDefined:
                    if(isViewPresent())
                        mView.get().updatePlaceText(selfDefinedAddress);
                    break;
            }
        }

        // An id with no matching row, such as the default 0 when no row has that id, leaves that
        // label unchanged.
        Optional<Radius> radius = mRadiusDBManager.queryItem(selectedRadiusId);
        Optional<Category> category = mCategoryDBManager.queryItem(selectedCategoryId);
        Optional<PriceRange> priceRange = mPriceRangeDBManager.queryItem(selectedPriceRangeId);

        if(radius.isPresent() && isViewPresent())
            mView.get().updateRadiusText(ParserUtils.convertDistance(mContext, radius.get().getValue()));

        if(category.isPresent() && isViewPresent())
            mView.get().updateCategoryText(category.get().getName());

        if(priceRange.isPresent() && isViewPresent())
            mView.get().updatePriceRangeText(priceRange.get().getName());

    }
}
