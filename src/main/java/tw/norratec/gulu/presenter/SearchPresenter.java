/*
 * Drives a search screen by turning the chosen search type and place scope into query options,
 * sending them through the search API and handing wrapped shop and user results to a weakly held
 * view. Requests from reloadData, refreshData, search and loadMore all pass through
 * prepareToLoadSearches. For nearby searches it may instead wait for the location manager, whose
 * success callback re-enters executeToSearchShops. The flags isInitLoading, isReload and isLoading
 * and the field currentPage are shared between request starts and the static callbacks, which
 * decide between first-page and load-more delivery. Shops lacking a main photo trigger a separate
 * place detail lookup that patches the photo in later, and start and destroy bracket the location
 * registration.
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
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.gms.GooglePlaceDetailApi;
import tw.norratec.gulu.api.gms.GooglePlaceDetailApiService;
import tw.norratec.gulu.api.search.SearchApi;
import tw.norratec.gulu.api.search.SearchApiService;
import tw.norratec.gulu.contract.presenter.ISearchPresenter;
import tw.norratec.gulu.contract.view.ISearchView;
import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.io.HistorySearchDBManager;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Place;
import tw.norratec.gulu.model.SearchResult;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.LocationManager;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.MetricUtils;
import tw.norratec.gulu.util.Configs;

public class SearchPresenter implements ISearchPresenter, LocationManager.OnLocateCallback {

  private static final String TAG = LogUtils.makeLogTag(SearchPresenter.class);

  private SearchType                            mSearchType;
  private Activity                              mActivity;
  /**
   * Held weakly so pending callbacks do not keep a closed screen reachable; calls guarded by
   * isViewPresent check that the referent still exists.
   */
  private WeakReference<ISearchView>            mSearchView;
  private SearchApiService                      mSearchApiService;
  private SearchApi                             mSearchApi;
  /**
   * Holds only the latest delivered page, replaced on every delivery, not the accumulated list
   * shown by the view.
   */
  private List<Object>                          mSearchResultsWrapped;
  /**
   * Set by construction and by search; together with isReload it makes the next delivery replace
   * the data instead of appending it.
   */
  private boolean                               isInitLoading = true;
  private boolean                               isReload = true;
  /**
   * True from the moment a search call is handed off until SearchCallback clears it; the entry
   * points refuse to start another request while it is set.
   */
  private boolean                               isLoading = false;
  /**
   * One-based page number; loadMore raises it before requesting and a failed load-more lowers it
   * back.
   */
  private int                                   currentPage = 1;
  /**
   * Stays absent only for users searches from the first constructor, or when a null place type is
   * passed to the third.
   */
  private Optional<Place.ContentType>           mPlaceType = Optional.absent();
  private Optional<Integer>                     mPlaceId = Optional.absent();
  private Optional<Double>                      mLat = Optional.absent();
  private Optional<Double>                      mLng = Optional.absent();
  private LocationManager                       mLocationManager;
  /**
   * Filled from the location manager on the first nearby search and reused afterwards.
   */
  private Location                              mUserLocation;
  /**
   * Null until search accepts a query; reloads and load-more resend the last accepted query.
   */
  private String                                queryText;
  /**
   * Set by the application's dependency component at the end of baseInit.
   */
  @Inject public HistorySearchDBManager         mHistorySearchDBManager;
  private GooglePlaceDetailApiService           mGooglePlaceDetailApiService;
  private GooglePlaceDetailApi                  mGooglePlaceDetailApi;
  private ResourcesService                      mResourcesService;

  /**
   * Searches with the given SearchType; non-user searches look nearby.
   */
  public SearchPresenter(Activity activity, ISearchView searchView, SearchType type) {

    baseInit(activity, searchView, type);
    // User searches carry no place scope; every other type defaults to searching near the device.
    if (mSearchType != SearchType.users) {
      mPlaceType = Optional.fromNullable(Place.ContentType.nearby);
    }
  }

  /**
   * Searches with the given SearchType around a specific lat &amp; lng.
   */
  public SearchPresenter(Activity activity, ISearchView searchView, SearchType type,
                               Double lat, Double lng) {

    baseInit(activity, searchView, type);
    // A null lat or lng becomes absent, and prepareToLoadSearches then shows an error view instead
    // of searching.
    mPlaceType = Optional.fromNullable(Place.ContentType.selfDefined);
    mLat = Optional.fromNullable(lat);
    mLng = Optional.fromNullable(lng);
  }

  /**
   * Searches with the given SearchType within a specific place.
   */
  public SearchPresenter(Activity activity, ISearchView searchView, SearchType type,
                         Place.ContentType placeType, Integer placeId) {

    baseInit(activity, searchView, type);
    // A null placeType leaves the scope absent so shop searches send nothing; a null placeId makes
    // city, hotspot and district searches show an error view.
    mPlaceType = Optional.fromNullable(placeType);
    mPlaceId = Optional.fromNullable(placeId);
  }

  private void baseInit(Activity activity, ISearchView searchView, SearchType searchType) {
    mLocationManager = LocationManager.getInstance(activity.getApplicationContext());
    mSearchApiService = new SearchApiService(activity);
    mSearchApi = mSearchApiService.create(SearchApi.class);
    mGooglePlaceDetailApiService = new GooglePlaceDetailApiService();
    mGooglePlaceDetailApi = mGooglePlaceDetailApiService.create(GooglePlaceDetailApi.class);
    mResourcesService = ResourcesService.getInstance(activity);
    mSearchView = new WeakReference<>(searchView);
    mActivity = activity;
    mSearchType = searchType;
    ((GuluApplication) activity.getApplication()).getApplicationComponent().inject(this);
  }

  @Override
  public void start() {
    // Needed before a nearby search without a known location can finish, since updateLocation
    // reports back through onLocateSuccess.
    mLocationManager.registerCallback(this);
  }

  @Override
  public void reloadData() {
    // While a request is in flight the reload is refused and the user gets a toast instead.
    if (!isLoading) {
      // Forces deliverView to replace the shown data with page one.
      isReload = true;
      currentPage = 1;
      prepareToLoadSearches();
    } else {
      if (isViewPresent()) {
        mSearchView.get().showLockLoadingToast(mResourcesService.getString(R.string.too_fast_to_load));
      }
    }
  }

  @Override
  public boolean isViewPresent() {
    return mSearchView.get() != null;
  }

  @Override
  public void destroy() {
    mLocationManager.unregisterCallback(this);
    // Location updates stop and requests are cancelled; callbacks reach the presenter only through
    // weak references.
    mSearchApiService.cancelAllRequests();
  }

  @Override
  public void search(String query) {
    // Queries under two characters are rejected with a hint, e.g. "a" is refused while "ab" starts
    // page one.
    if (query.length() < 2) {
      if (isViewPresent()) {
        mSearchView.get().notifyQueryTextTooShort(mResourcesService.getString(R.string.please_enter_more_search_texts));
      }
    } else {
      // Unlike reloadData, a search during an active load is dropped without telling the user.
      if (!isLoading) {
        isInitLoading = true;
        currentPage = 1;
        queryText = query;
        prepareToLoadSearches();
      }
    }
  }

  @Override
  public void refreshData() {
    if (!isLoading) {
      isReload = true;
      currentPage = 1;
      prepareToLoadSearches();
    } else {
      if (isViewPresent()) {
        mSearchView.get().showLockLoadingToast(mResourcesService.getString(R.string.too_fast_to_load));
      }
    }
  }

  @Override
  public void loadMore() {
    if (!isLoading) {
      // The page is advanced before the request; SearchCallback.onFailure steps it back so a retry
      // asks for the same page.
      currentPage += 1;
      if (isViewPresent()) mSearchView.get().showLoadMoreProgress(mResourcesService.getString(R.string.load_more));
      prepareToLoadSearches();
    }
  }

  public void saveSearchInHistory(Object item) {
    // The item is passed through as given, whether it is a Shop or a User.
    mHistorySearchDBManager.insertItem(item);
  }

  private void prepareToLoadSearches() {
    switch (mSearchType) {
      case all:
      case shops:
      case pickShop:
        // With no place scope nothing is sent and isLoading stays false.
        if (mPlaceType.isPresent()) {
          HashMap<String, Object> options = new HashMap<>();
          switch (mPlaceType.get()) {
            case city:
              if (mPlaceId.isPresent()) {
                // City, hotspot and district build the same option set and differ only in the key
                // that carries the place id.
                options.put("city", mPlaceId.get());
                options.put("type", String.valueOf(mSearchType.getCode()));
                options.put("q", queryText);
                options.put("page", String.valueOf(currentPage));
                loadSearchShops(options);
              } else {
                mSearchView.get().showErrorView(mResourcesService.getString(R.string.search_unknow_error));
              }
              break;
            case hotspot:
              if (mPlaceId.isPresent()) {
                options.put("hotspot", mPlaceId.get());
                options.put("type", String.valueOf(mSearchType.getCode()));
                options.put("q", queryText);
                options.put("page", String.valueOf(currentPage));
                loadSearchShops(options);
              } else {
                mSearchView.get().showErrorView(mResourcesService.getString(R.string.search_unknow_error));
              }
              break;
            case district:
              if (mPlaceId.isPresent()) {
                options.put("district", mPlaceId.get());
                options.put("type", String.valueOf(mSearchType.getCode()));
                options.put("q", queryText);
                options.put("page", String.valueOf(currentPage));
                loadSearchShops(options);
              } else {
                mSearchView.get().showErrorView(mResourcesService.getString(R.string.search_unknow_error));
              }
              break;
            case nearby:
              // With a known location the search runs now; otherwise a location update is
              // requested and onLocateSuccess continues it.
              if (mLocationManager.getInstantBestLocation() != null) {
                executeToSearchShops();
              } else {
                mLocationManager.updateLocation();
              }
              break;
            case selfDefined:
              // Both coordinates must be present; one alone yields an error view.
              if (mLng.isPresent() && mLat.isPresent()) {
                options.put("lat", String.valueOf(mLat.get()));
                options.put("lng", String.valueOf(mLng.get()));
                options.put("type", String.valueOf(mSearchType.getCode()));
                options.put("q", queryText);
                options.put("page", String.valueOf(currentPage));
                loadSearchShops(options);
              } else {
                mSearchView.get().showErrorView(mResourcesService.getString(R.string.search_unknow_error));
              }
              break;
          }
        }
        break;
      case users:
        // User searches ignore any place scope and send only type, query and page.
        executeToSearchUsers();
        break;
    }
  }

  private void executeToSearchShops() {
    // Reads the location only while nothing is cached, so later pages use the same coordinates.
    if (mUserLocation == null) mUserLocation = mLocationManager.getInstantBestLocation();
    // If no location is known yet, nothing is requested and isLoading stays false.
    if (mUserLocation != null) {
      HashMap<String, Object> options = new HashMap<>();
      options.put("lat", String.valueOf(mUserLocation.getLatitude()));
      options.put("lng", String.valueOf(mUserLocation.getLongitude()));
      options.put("type", String.valueOf(mSearchType.getCode()));
      options.put("q", queryText);
      options.put("page", String.valueOf(currentPage));
      loadSearchShops(options);
    }
  }

  private void loadSearchShops(Map<String, Object> options){
    Call<DataResponse<SearchResult>> getSearchesCall = mSearchApi.getSearch(options);
    mSearchApiService.loadSearches(getSearchesCall, new SearchCallback(this));
    // Only SearchCallback clears this flag again, on success or failure.
    isLoading = true;
  }

  private void executeToSearchUsers() {
    HashMap<String, Object> options = new HashMap<>();
    options.put("type", String.valueOf(mSearchType.getCode()));
    options.put("q", queryText);
    options.put("page", String.valueOf(currentPage));
    Call<DataResponse<SearchResult>> getSearchesCall = mSearchApi.getSearch(options);
    mSearchApiService.loadSearches(getSearchesCall, new SearchCallback(this));
    isLoading = true;
  }

  private void loadGooglePlacePhotos(String gid, Shop shop) {
    // Looks up the place details for the shop's gid; the response is handled by
    // GooglePlacePhotosCallback.
    Call<JsonObject> getPlaceDetailCall = mGooglePlaceDetailApi.getDetail(
            gid, mResourcesService.getString(R.string.google_place_photo_api_key));
    mGooglePlaceDetailApiService.loadPlaceDetail(
            getPlaceDetailCall, new GooglePlacePhotosCallback(this, shop));
  }

  @Override
  public void onLocateSuccess(Location location) {
    // The passed location is not read; executeToSearchShops takes the manager's best location if
    // none is cached.
    executeToSearchShops();
  }

  @Override
  public void onLocateStatusChange(int status) {
    // Only the out-of-service status reaches the view; other provider statuses are ignored.
    if(status == LocationProvider.OUT_OF_SERVICE) {
      if (isViewPresent()) {
        mSearchView.get().showErrorView("out of service");
      }
    }
  }

  @Override
  public void onLocateTimeout() {
    if (isViewPresent()) {
      mSearchView.get().showErrorView(mResourcesService.getString(R.string.cannot_search_locate_fail));
    }
  }

  //==============================================================
  //
  // Deliver data
  //
  //==============================================================

  private void deliverView(SearchResult response) {

    // A null response or a vanished view delivers nothing and leaves the first-page flags as they
    // were.
    if(response != null && isViewPresent()) {
      mSearchResultsWrapped = wrappingSearchResult(response);
      ISearchView view = mSearchView.get();

      // Init or Reload
      if(isInitLoading || isReload) {
        // Both flags are cleared so later deliveries count as load-more until a reload or new
        // search sets them again.
        isInitLoading = false;
        isReload = false;
        if (mSearchResultsWrapped.size() == 0) {
          // Only pickShop offers the create-custom-shop button on an empty first page.
          switch (mSearchType) {
            case shops:
            case all:
            case users:
              view.showEmptyView(mResourcesService.getString(R.string.empty_search_results));
              view.showCreateCustomShopButton(false);
              break;
            case pickShop:
              view.showEmptyView(mResourcesService.getString(R.string.empty_search_results_create_custom_shop));
              view.showCreateCustomShopButton(true);
              break;
          }
        } else {
          view.showData(mSearchResultsWrapped);
        }

        // Load More
      } else {
        // An empty page after the first one means the list has ended.
        if (mSearchResultsWrapped.size() == 0) {
          view.showNoMore();
        } else {
          view.showMore(mSearchResultsWrapped);
        }
      }
    }
  }

  private List<Object> wrappingSearchResult(SearchResult response) {
    // Shops come first and users after, each in response order; e.g. two shops and one user give
    // [shop, shop, user].
    List<Object> searchResults = new ArrayList<>();
    if (response.getShops().isPresent()) {
      ListIterator<Shop> shopListIterator = response.getShops().get().listIterator();
      while (shopListIterator.hasNext()) {
        Shop shop = shopListIterator.next();
        // Shops without a main photo fall back to their Google place photo
        if (shop.getGid().isPresent() && !shop.getMainPhoto().isPresent()) {
          String gid = shop.getGid().get();
          loadGooglePlacePhotos(gid, shop);
        }
        searchResults.add(shop);
      }
    }
    if (response.getUsers().isPresent()) {
      ListIterator<User> userListIterator = response.getUsers().get().listIterator();
      while (userListIterator.hasNext()) {
        User user = userListIterator.next();
        searchResults.add(user);
      }
    }
    return searchResults;
  }

  /**
   * Holds the presenter weakly, so a response arriving after the presenter is collected is
   * dropped.
   */
  private static class SearchCallback implements CallBack<SearchResult> {

    private WeakReference<SearchPresenter> mSearchPresenter;

    public SearchCallback(SearchPresenter searchPresenter) {
      mSearchPresenter = new WeakReference<>(searchPresenter);
    }

    @Override
    public void onSuccess(@Nullable SearchResult response) {
      SearchPresenter searchPresenter = mSearchPresenter.get();
      if (searchPresenter != null) {
        // isLoading is cleared before delivery so the view may request more while handling the
        // results.
        searchPresenter.isLoading = false;
        searchPresenter.deliverView(response);
      }
    }

    @Override
    public void onFailure(@Nullable String error) {
      SearchPresenter searchPresenter = mSearchPresenter.get();
      if (searchPresenter != null && searchPresenter.isViewPresent()) {
        ISearchView searchView = searchPresenter.mSearchView.get();
        searchPresenter.isLoading = false;
        // A failed first page shows a reloadable error; a failed load-more rolls back the page,
        // e.g. a failed page 3 resets currentPage to 2 so the next loadMore asks for 3 again.
        if(searchPresenter.isInitLoading || searchPresenter.isReload) {
          searchView.showErrorView(searchPresenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
        } else {
          searchPresenter.currentPage -= 1;
          searchView.showMoreFailed(searchPresenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
        }
      }
    }
  }

  /**
   * Fills in a main photo for one shop from the place detail response and tells the view to
   * redraw.
   */
  private static class GooglePlacePhotosCallback implements CallBack<JsonObject> {

    private WeakReference<SearchPresenter>    mPresenter;
    /**
     * The shop is held weakly so a discarded result list is not kept alive by a pending lookup.
     */
    private WeakReference<Shop>               mShop;

    private GooglePlacePhotosCallback(SearchPresenter presenter, Shop shop) {
      mPresenter = new WeakReference<>(presenter);
      mShop = new WeakReference<>(shop);
    }

    @Override
    public void onSuccess(@Nullable JsonObject response) {
      SearchPresenter presenter = mPresenter.get();
      Shop shop = mShop.get();
      if (response != null && presenter != null && shop != null && presenter.isViewPresent()) {
        JsonArray photos = response.getAsJsonArray("photos");
        // Without photos the shop keeps no main photo and the view is not notified.
        if (photos != null && photos.size() > 0) {
          final String url = Configs.GOOGLE_API + "maps/api/place/photo?photoreference=";
          // choose the first photo
          String photoReference = photos.get(0).getAsJsonObject().get("photo_reference").getAsString();
          // The requested width is a quarter of the screen width in pixels, e.g. 1080 gives 270.
          int maxWidth = MetricUtils.getPixelsWidth(presenter.mActivity) / 4;
          String maxWidthParam = "&maxwidth=" + maxWidth;
          String api_key = "&key=" + presenter.mResourcesService.getString(R.string.google_place_photo_api_key);
          // The URL joins the photo endpoint, the reference, the max width and the key in that
          // order.
          String photoUrl = url + photoReference + maxWidthParam + api_key;
          // Mutates the shop object already handed to the view, so the view only needs to redraw.
          shop.setMainPhoto(new Photo(photoUrl));
          ((ISearchView) presenter.mSearchView.get()).onGooglePlacePhotosComplete();
        }
      }
    }

    /**
     * A failed lookup is ignored and the shop keeps no main photo.
     */
    @Override
    public void onFailure(@Nullable String error) {
    }
  }
}
