/*
 * Drives a nearby-shop search screen. It reads the saved search location from shared preferences
 * (district, hotspot, device location or a user-defined point), builds paged query parameters and
 * sends them through the nearby API. Results go to a view that the presenter holds only weakly.
 * Load state lives in isLoading, isReload, isInitLoading, isUpdatingLocation and currentPage,
 * which the public entry points and the static callback classes share; the entry points use these
 * flags to turn away overlapping loads. When no device location is known yet, the location manager
 * is asked for a fix and its callback resumes the load. The presenter also serves recent-search
 * history for display and hands text queries to the view according to the search type and location
 * mode.
 */
package tw.norratec.gulu.presenter;

import android.app.Activity;
import android.location.Location;
import android.location.LocationProvider;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import javax.inject.Inject;

import retrofit2.Call;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.gms.GooglePlaceDetailApi;
import tw.norratec.gulu.api.gms.GooglePlaceDetailApiService;
import tw.norratec.gulu.api.nearby.NearbyApi;
import tw.norratec.gulu.api.nearby.NearbyApiService;
import tw.norratec.gulu.contract.presenter.ISearchNearbyPresenter;
import tw.norratec.gulu.contract.view.ISearchNearbyView;
import tw.norratec.gulu.contract.view.base.IBaseListView;
import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.io.HistorySearchDBManager;
import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.model.Hotspot;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Place;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.LocationManager;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.MetricUtils;
import tw.norratec.gulu.util.PermissionChecker;
import tw.norratec.gulu.util.SharePrefsHelper;

public class SearchNearbyPresenter implements ISearchNearbyPresenter {

    private final static String TAG = LogUtils.makeLogTag(SearchNearbyPresenter.class);
    /**
     * hasMoreHistory is true once the stored history exceeds this count.
     * getHistorySearchShowingSize caps the section at this count plus one, so 5 stored entries
     * give 4 rows.
     */
    private final static int MAX_HISTORY_SEARCH_SIZE = 3;

    /**
     * Held weakly so the presenter and its pending callbacks don't keep a destroyed screen alive;
     * calls to the view are guarded by isViewPresent.
     */
    private WeakReference<ISearchNearbyView> mSearchNearbyView;
    private Activity mActivity;
    private NearbyApiService mNearbyApiService;
    private NearbyApi mNearbyApi;
    private GooglePlaceDetailApiService mGooglePlaceDetailApiService;
    private GooglePlaceDetailApi mGooglePlaceDetailApi;
    private LocationManager mLocationManager;
    private ResourcesService mResourcesService;

    /**
     * isInitLoading and isReload both start true, so the first successful response replaces the
     * list rather than appending to it. isLoading is set once a request is queued and cleared only
     * by NearbyCallback.
     */
    private boolean isInitLoading = true;
    private boolean isReload = true;
    private boolean isLoading = false;
    /**
     * A 1-based page number sent to the API. loadMore increments it before requesting, and a
     * failed load-more decrements it again.
     */
    private int currentPage = 1;
    private Place.ContentType mContentType;
    private int mSelectedPlaceId;
    private SearchType mSearchType;
    /**
     * Filled lazily from the history database. isHistoryArea, isEmptyHistory and hasMoreHistory
     * read it without loading, so getHistorySearches, getHistorySearchShowingSize or
     * loadHistorySearches must run first.
     */
    private List<Object> mHistorySearchResults;
    private boolean isLocateDenied;
    /**
     * Set by the first nearby load that finds a location. Once set, later nearby loads, including
     * reloads, keep these coordinates until destroy clears the field.
     */
    private Location mUserLocation;
    /**
     * True while the presenter waits for a first location fix. refreshData and loadMore won't
     * start during that time, but start and reloadData check only isLoading.
     */
    private boolean isUpdatingLocation = false;

    @Inject
    public HistorySearchDBManager mHistorySearchDBManager;
    @Inject
    public SharePrefsHelper mSharePrefsHelper;
    @Inject
    public PlacesDBManager mPlacesDBManager;

    /**
     * Only onLocateSuccess resumes loading; the status and timeout paths clear isUpdatingLocation
     * and report to the view.
     */
    private LocationManager.OnLocateCallback mLocateCallback = new LocationManager.OnLocateCallback() {

        @Override
        public void onLocateSuccess(Location location) {
            isUpdatingLocation = false;
            // The delivered location is not used here. prepareToLoadNearbyShops reads the location
            // from the manager again.
            prepareToLoadNearbyShops();
        }

        @Override
        public void onLocateStatusChange(int status) {
            if (status == LocationProvider.OUT_OF_SERVICE) {
                if (isViewPresent()) {
                    mSearchNearbyView.get().showLocateDenied();
                }
                isUpdatingLocation = false;
            }
        }

        @Override
        public void onLocateTimeout() {
            if (isViewPresent()) {
                mSearchNearbyView.get().showLocateError(mResourcesService.getString(R.string.cannot_search_locate_fail));
            }
            isUpdatingLocation = false;
        }
    };

    /**
     * The location callback is registered immediately, so destroy must be called to unregister it.
     * Injection runs last, and the constructor touches none of the injected fields before then.
     */
    public SearchNearbyPresenter(Activity activity, ISearchNearbyView searchNearByView, SearchType searchType) {
        mActivity = activity;
        mSearchNearbyView = new WeakReference<>(searchNearByView);
        mLocationManager = LocationManager.getInstance(activity.getApplicationContext());
        mNearbyApiService = new NearbyApiService(activity);
        mNearbyApi = mNearbyApiService.create(NearbyApi.class);
        mGooglePlaceDetailApiService = new GooglePlaceDetailApiService();
        mGooglePlaceDetailApi = mGooglePlaceDetailApiService.create(GooglePlaceDetailApi.class);
        mResourcesService = ResourcesService.getInstance(activity);
        mSearchType = searchType;
        mLocationManager.registerCallback(mLocateCallback);

        GuluApplication application = (GuluApplication) activity.getApplication();
        application.getApplicationComponent().inject(this);
    }

    @Override
    public void start() {
        // Resets to page 1 in first-load mode and refreshes the location label before loading. A
        // call made while a request is in flight is dropped without feedback.
        if (!isLoading) {
            isInitLoading = true;
            currentPage = 1;
            updateSearchLocation();
            prepareToLoadNearbyShops();
        }
    }

    @Override
    public void reloadData() {
        // Unlike start, this marks the load as a reload and shows a toast when busy instead of
        // ignoring the call.
        if (!isLoading) {
            isReload = true;
            currentPage = 1;
            updateSearchLocation();
            prepareToLoadNearbyShops();
        } else if (isViewPresent()) {
            mSearchNearbyView.get().showLockLoadingToast(mResourcesService.getString(R.string.too_fast_to_load));
        }
    }

    @Override
    public boolean isViewPresent() {
        return mSearchNearbyView.get() != null;
    }

    @Override
    public void destroy() {
        mNearbyApiService.cancelAllRequests();
        mLocationManager.unregisterCallback(mLocateCallback);
        mUserLocation = null;
    }

    @Override
    public void loadHistorySearches() {
        mHistorySearchResults = mHistorySearchDBManager.queryItems(mSearchType);
    }

    @Override
    public List<Object> getHistorySearches() {
        if (mHistorySearchResults == null) {
            loadHistorySearches();
        }
        return mHistorySearchResults;
    }

    @Override
    public boolean isHistoryArea(int position) {
        // With 2 stored entries, positions 0 to 2 are true; with 10 entries, only positions 0 to 4
        // are true.
        return position <= mHistorySearchResults.size() && position <= (MAX_HISTORY_SEARCH_SIZE + 1);
    }

    @Override
    public boolean isEmptyHistory() {
        return mHistorySearchResults.size() == 0;
    }

    @Override
    public boolean hasMoreHistory() {
        return (mHistorySearchResults.size() > MAX_HISTORY_SEARCH_SIZE);
    }

    @Override
    public String getHistoryEmptyText() {
        return mResourcesService.getString(R.string.empty_recently_search_results);
    }

    @Override
    public String getHistoryMoreText() {
        return mResourcesService.getString(R.string.show_more);
    }

    @Override
    public void refreshData() {
        // Make sure start load more after complete refresh.
        if (!isLoading && !isUpdatingLocation) {
            isReload = true;
            currentPage = 1;
            prepareToLoadNearbyShops();
        } else if (isViewPresent()) {
            mSearchNearbyView.get().showLockLoadingToast(mResourcesService.getString(R.string.too_fast_to_load));
        }
    }

    @Override
    public void loadMore() {
        // Make sure start load more after complete refresh.
        if (!isLoading && !isUpdatingLocation) {
            if (isViewPresent()) {
                mSearchNearbyView.get().showLoadMoreProgress(mResourcesService.getString(R.string.load_more));
            }
            // Bumped before the request; NearbyCallback.onFailure undoes it if the page fails.
            currentPage++;
            prepareToLoadNearbyShops();
        } else if (isViewPresent()) {
            mSearchNearbyView.get().showLockLoadingToast(mResourcesService.getString(R.string.too_fast_to_load));
        }
    }

    @Override
    public String getHistorySectionTitle() {
        return mResourcesService.getString(R.string.recently_search_results);
    }

    @Override
    public String getNearbySectionTitle() {
        return (!isLocateDenied() && isEnableGPS()) ? mResourcesService.getString(R.string.nearby_shops) : mResourcesService.getString(R.string.nearby_shops_denied);
    }

    @Override
    public int getHistorySearchShowingSize() {
        if (mHistorySearchResults == null) {
            loadHistorySearches();
        }
        // An empty history still reserves one row. Examples: 0 entries give 1, 2 give 2, 7 give 4.
        return mHistorySearchResults.size() == 0 ? 1 : Math.min(mHistorySearchResults.size(), MAX_HISTORY_SEARCH_SIZE + 1);
    }

    @Override
    public void performSearches(String query) {
        // Shop searches need at least two characters. They then open in the view with a location
        // that matches the saved mode: stored coordinates for selfDefined, none for nearby (after
        // the GPS and permission checks), and the selected place id for the other modes. User
        // searches go straight through.
        switch (mSearchType) {
            case all:
            case shops:
            case pickShop:
                if (query.length() < 2) {
                    if (isViewPresent()) {
                        mSearchNearbyView.get().showLockLoadingToast(mResourcesService.getString(R.string.please_enter_more_search_texts));
                    }
                    return;
                }
                if (isViewPresent()) {
                    // mContentType is set by updateSearchLocation or prepareToLoadNearbyShops, so
                    // this branch reflects the mode of the last load.
                    if (mContentType == Place.ContentType.selfDefined) {
                        // Coordinates are stored as floats and widened to Double here; they
                        // default to 0.0 when never saved.
                        Double lat = new Double(mSharePrefsHelper.get(Configs.SEARCH_LATITUDE, (float) 0.0));
                        Double lng = new Double(mSharePrefsHelper.get(Configs.SEARCH_LONGITUDE, (float) 0.0));
                        mSearchNearbyView.get().popToSearchesFragmentWithShops(mContentType, null, lat, lng, query);
                    } else if (mContentType == Place.ContentType.nearby) {
                        if (!isEnableGPS() && isViewPresent()) {
                            mSearchNearbyView.get().showNoGPSDialog();
                            return;
                        }
                        // When permission is denied, no search opens and the activity is asked to
                        // request it again. The cast requires mActivity to be a BaseActivity.
                        switch (PermissionChecker.locationPermission(mActivity.getApplicationContext())) {
                            case allow:
                                mSearchNearbyView.get().popToSearchesFragmentWithShops(mContentType, null, null, null, query);
                                break;
                            case denied:
                                // User denied the permission. Show he/she explanation and retry permission request.
                                ((BaseActivity) mActivity).requestLocatePermission(mResourcesService.getString(R.string.cannot_search));
                                break;
                        }
                    } else {
                        mSearchNearbyView.get().popToSearchesFragmentWithShops(mContentType, mSelectedPlaceId, null, null, query);
                    }
                }
                break;
            case users:
                if (isViewPresent()) {
                    mSearchNearbyView.get().popToSearchesFragmentWithUsers(query);
                }
                break;
        }
    }

    /**
     * Resolves the saved mode into a label for the view. District and hotspot names come from the
     * places database; if the place isn't found there, the label is left as it was.
     */
    private void updateSearchLocation() {
        int placeTypeRawValue = mSharePrefsHelper.get(Configs.SEARCH_SELECTED_PLACE_TYPE, 0);
        mSelectedPlaceId = mSharePrefsHelper.get(Configs.SEARCH_SELECTED_PLACE_ID, 0);
        String selfDefinedAddress = mSharePrefsHelper.get(Configs.SEARCH_ADDRESS, "");
        mContentType = Place.ContentType.getTypeByRawValue(placeTypeRawValue);
        switch (mContentType) {
            case district:
                Optional<Place> districtPlace = mPlacesDBManager.queryItem(mSelectedPlaceId, Place.ContentType.district);
                if (districtPlace.isPresent() && isViewPresent()) {
                    mSearchNearbyView.get().showSearchLocation(districtPlace.get().getName());
                }
                break;
            case hotspot:
                Optional<Place> HotspotPlace = mPlacesDBManager.queryItem(mSelectedPlaceId, Place.ContentType.hotspot);
                if (HotspotPlace.isPresent()) {
                    Hotspot hotspot = (Hotspot) HotspotPlace.get();
                    if (isViewPresent()) {
                        mSearchNearbyView.get().showSearchLocation(hotspot.getName());
                    }
                }
                break;
            case nearby:
                if (isViewPresent()) {
                    mSearchNearbyView.get().showSearchLocation(mResourcesService.getString(R.string.filter_places_nearby));
                }
                break;
            case selfDefined:
                if (isViewPresent()) {
                    mSearchNearbyView.get().showSearchLocation(selfDefinedAddress);
                }
                break;
        }
    }

    public boolean isEnableGPS() {
        return mLocationManager.isProviderEnabled();
    }

    /**
     * Refreshes the cached flag from the current permission state. If the checker returns neither
     * allow nor denied, the previously stored value is returned.
     */
    public boolean isLocateDenied() {
        switch (PermissionChecker.locationPermission(mActivity.getApplicationContext())) {
            case allow:
                isLocateDenied = false;
                break;
            case denied:
                isLocateDenied = true;
                break;
        }
        return isLocateDenied;
    }

    /**
     * Place type and id are re-read on every call so that a location picked since the last load
     * applies to the next page or refresh. For district 15 on page 2 the parameters are
     * district=15, type="0", page="2". In nearby mode, some paths return without a request (GPS
     * off, permission denied, no fix yet); those leave isLoading false.
     */
    private void prepareToLoadNearbyShops() {
        if (isViewPresent()) {
            // Shown before any checks, including on paths that end without a request.
            mSearchNearbyView.get().showLoadMoreProgress(null);
        }
        int placeTypeRawValue = mSharePrefsHelper.get(Configs.SEARCH_SELECTED_PLACE_TYPE, 0);
        mSelectedPlaceId = mSharePrefsHelper.get(Configs.SEARCH_SELECTED_PLACE_ID, 0);
        mContentType = Place.ContentType.getTypeByRawValue(placeTypeRawValue);
        HashMap<String, Object> params = new HashMap<>();
        switch (mContentType) {
            case district:
                params.put("district", mSelectedPlaceId);
                params.put("type", "0");
                params.put("page", String.valueOf(currentPage));
                loadNearbyShops(params);
                break;
            case hotspot:
                params.put("hotspot", mSelectedPlaceId);
                params.put("type", "0");
                params.put("page", String.valueOf(currentPage));
                loadNearbyShops(params);
                break;
            case nearby:
                if (!isEnableGPS()) {
                    if (isViewPresent()) {
                        mSearchNearbyView.get().showNoGPSDialog();
                        mSearchNearbyView.get().showLocateError(mResourcesService.getString(R.string.cannot_search_locate_fail));
                    }
                    return;
                }
                switch (PermissionChecker.locationPermission(mActivity.getApplicationContext())) {
                    case allow:
                        // A missing best location starts a fix; isUpdatingLocation then blocks
                        // refreshData and loadMore until mLocateCallback clears it.
                        isLocateDenied = false;
                        if (mLocationManager.getInstantBestLocation() == null) {
                            // Get location for the first time.
                            isUpdatingLocation = true;
                            mLocationManager.updateLocation();
                        } else {
                            // Load shops by the instant location.
                            Location location = mUserLocation == null ? mLocationManager.getInstantBestLocation() : mUserLocation;
                            mUserLocation = location;
                            if (location != null) {
                                params.put("lat", String.valueOf(location.getLatitude()));
                                params.put("lng", String.valueOf(location.getLongitude()));
                                params.put("type", "0");
                                params.put("page", String.valueOf(currentPage));
                                loadNearbyShops(params);
                            }
                        }
                        break;
                    case denied:
                        isLocateDenied = true;
                        if (isViewPresent()) {
                            mSearchNearbyView.get().showLocateDenied();
                            mSearchNearbyView.get().showLocateError(mResourcesService.getString(R.string.cannot_search_locate_fail));
                            mSearchNearbyView.get().requestLocationPermission();
                        }
                        break;
                }
                break;
            case selfDefined:
                // String.valueOf is applied to the widened value, so a saved 25.03f is sent as
                // 25.030000686645508.
                Double lat = new Double(mSharePrefsHelper.get(Configs.SEARCH_LATITUDE, (float) 0.0));
                Double lng = new Double(mSharePrefsHelper.get(Configs.SEARCH_LONGITUDE, (float) 0.0));
                params.put("lat", String.valueOf(lat));
                params.put("lng", String.valueOf(lng));
                params.put("type", "0");
                params.put("page", String.valueOf(currentPage));
                loadNearbyShops(params);
                break;
        }
    }

    private void loadNearbyShops(HashMap<String, Object> params) {
        Call<DataResponse<List<Shop>>> call = mNearbyApi.getNearby(params);
        loadData(call);
    }

    private void loadData(Call<DataResponse<List<Shop>>> call) {
        // isReload is handed to the service unchanged. isLoading is raised only after the call is
        // queued.
        mNearbyApiService.loadNearBy(call, isReload, new NearbyCallback(this));
        isLoading = true;
    }

    /**
     * Static, and holds the presenter weakly, so a pending request doesn't keep the presenter
     * alive. If the presenter or its view is gone, the result is dropped and isLoading is not
     * cleared.
     */
    private static class NearbyCallback implements CallBack<List<Shop>> {

        private WeakReference<SearchNearbyPresenter> mPresenter;

        public NearbyCallback(SearchNearbyPresenter presenter) {
            this.mPresenter = new WeakReference<SearchNearbyPresenter>(presenter);
        }

        @Override
        public void onSuccess(@Nullable List<Shop> response) {
            SearchNearbyPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                presenter.isLoading = false;
                IBaseListView view = (IBaseListView) presenter.mSearchNearbyView.get();
                // A first or reloaded page replaces the list, and an empty one shows the no-more
                // state. Later pages are appended unless the response is null or the service
                // reports there is nothing more.
                if (presenter.isInitLoading || presenter.isReload) {
                    presenter.isInitLoading = false;
                    presenter.isReload = false;
                    if (response == null || response.isEmpty()) {
                        view.showNoMore();
                    } else {
                        view.showData(presenter.wrappingSearchResult(response));
                    }
                } else {
                    if (response == null || presenter.mNearbyApiService.isNoMore()) {
                        view.showNoMore();
                    } else {
                        view.showMore(presenter.wrappingSearchResult(response));
                    }
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            SearchNearbyPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                presenter.isLoading = false;
                IBaseListView view = (IBaseListView) presenter.mSearchNearbyView.get();
                // The view changes only when the service flags a load failure; otherwise the
                // failure just releases isLoading. isInitLoading and isReload stay set, so a retry
                // after a failed first load still replaces the list.
                if (presenter.mNearbyApiService.isLoadFail()) {
                    if (presenter.isInitLoading || presenter.isReload) {
                        view.showErrorView(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
                    } else {
                        // Loading more is failing. We must reset the current page before calling APIs.
                        presenter.currentPage--;
                        view.showMoreFailed(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
                    }
                }
            }
        }
    }

    /**
     * Requests place details for the shop's gid; the callback later sets the shop's main photo
     * from the result.
     */
    private void loadGooglePlacePhotos(String gid, Shop shop) {
        Call<JsonObject> call = mGooglePlaceDetailApi.getDetail(gid, mResourcesService.getString(R.string.google_place_photo_api_key));
        mGooglePlaceDetailApiService.loadPlaceDetail(call, new GooglePlacePhotosCallback(this, shop));
    }

    /**
     * Holds both the presenter and the shop weakly, so nothing happens if either has been
     * collected. onFailure is empty, so the shop simply keeps no photo.
     */
    private static class GooglePlacePhotosCallback implements CallBack<JsonObject> {

        private WeakReference<SearchNearbyPresenter> mPresenter;
        private WeakReference<Shop> mShop;

        private GooglePlacePhotosCallback(SearchNearbyPresenter presenter, Shop shop) {
            mPresenter = new WeakReference<SearchNearbyPresenter>(presenter);
            mShop = new WeakReference<Shop>(shop);
        }

        @Override
        public void onSuccess(@android.support.annotation.Nullable JsonObject response) {
            SearchNearbyPresenter presenter = mPresenter.get();
            Shop shop = mShop.get();
            if (presenter != null && shop != null && presenter.isViewPresent()) {
                JsonArray googlePhotos = response.getAsJsonArray("photos");
                if (googlePhotos != null) {
                    String apiUrl = Configs.GOOGLE_API + "maps/api/place/photo?photoreference=";
                    // Only the first photo's reference is used. The width is a quarter of the
                    // screen width in pixels, so a 1080-pixel screen gives maxwidth=270.
                    String photoReference = googlePhotos.get(0).getAsJsonObject().get("photo_reference").getAsString();
                    int width = (MetricUtils.getPixelsWidth(presenter.mActivity) / 4);
                    String widthParam = "&maxwidth=" + width;
                    String apiKey = "&key=" + presenter.mResourcesService.getString(R.string.google_place_photo_api_key);
                    String fullUrl = apiUrl + photoReference + widthParam + apiKey;
                    shop.setMainPhoto(new Photo(fullUrl));
                    ((ISearchNearbyView) presenter.mSearchNearbyView.get()).onGooglePlacePhotosComplete();
                }
            }
        }

        @Override
        public void onFailure(@android.support.annotation.Nullable String message) {
        }
    }

    /**
     * Copies the shops, in order, into an Object list for the view. It starts a photo lookup for
     * each shop that has a gid but no main photo. Those lookups finish later, so the list is shown
     * before the photos exist, and onGooglePlacePhotosComplete notifies the view once each photo
     * arrives.
     */
    private List<Object> wrappingSearchResult(List<Shop> shops) {
        List<Object> list = new ArrayList<>();
        ListIterator<Shop> shopListIterator = shops.listIterator();
        while (shopListIterator.hasNext()) {
            Shop shop = shopListIterator.next();
            if (shop.getGid().isPresent() && !shop.getMainPhoto().isPresent()) {
                // Load Google place photos by gid.
                loadGooglePlacePhotos(shop.getGid().get(), shop);
            }
            list.add(shop);
        }
        return list;
    }
}
