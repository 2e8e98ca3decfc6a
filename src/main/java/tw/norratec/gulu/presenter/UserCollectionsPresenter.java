/*
 * Loads a user's collections of shops page by page into a list view and fills in missing shop
 * photos from the Google Places detail service. start, refreshData and reloadData request page 1
 * and loadMore the next page; loadData sets isLoading until FaveCallBack clears it, and
 * isInitLoading and isReload decide whether a result replaces the list or is appended. First-page
 * results pass through wrappingCollectionResult, which starts one Places request for each shop
 * that has a gid but no main photo. GetGoogleDetailCallback then sets the shop's photo URL and
 * calls the listener, so the view can redraw after the list has already been shown.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import retrofit2.Call;

import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.collections.CollectionApi;
import tw.norratec.gulu.api.collections.CollectionApiService;
import tw.norratec.gulu.api.gms.GooglePlaceDetailApi;
import tw.norratec.gulu.api.gms.GooglePlaceDetailApiService;
import tw.norratec.gulu.contract.presenter.IListPresenter;
import tw.norratec.gulu.contract.view.IUserOptionView;
import tw.norratec.gulu.model.Collection;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.MetricUtils;
import tw.norratec.gulu.util.Configs;

public class UserCollectionsPresenter implements IListPresenter {
    private final static String TAG = LogUtils.makeLogTag(UserCollectionsPresenter.class);

    /**
     * The only view, held weakly; isViewPresent checks this reference alone.
     */
    private WeakReference<IUserOptionView> mUserFaveView;
    private CollectionApiService mCollectionApiService;
    private CollectionApi mCollectionShopApi;
    private GooglePlaceDetailApiService mGooglePlaceDetailService;
    private GooglePlaceDetailApi mGooglePlaceDetailApi;
    private ResourcesService mResourcesService;
    /**
     * Told each time a Places photo is filled in; destroy sets it to null so late photo results no
     * longer notify.
     */
    private GooglePhotosListener mGooglePhotosListener;
    private String userId;

    private int currentPage;
    /**
     * isLoading blocks new requests while one is pending; isInitLoading and isReload mark the next
     * result as a first page that replaces the list.
     */
    private boolean isLoading = false,
            isReload = false,
            isInitLoading = true;
    /**
     * Kept for measuring the screen width when the photo URL is built.
     */
    private Context mContext;

    public interface GooglePhotosListener {
        void onGooglePhotoComplete();
    }


    public UserCollectionsPresenter(Context context, @Nullable String userId, IUserOptionView view, GooglePhotosListener listener) {
        mContext = context;
        this.userId = userId;
        this.mUserFaveView = new WeakReference<>(view);
        this.mCollectionApiService = new CollectionApiService(context);
        this.mCollectionShopApi = mCollectionApiService.create(CollectionApi.class);
        this.mGooglePlaceDetailService = new GooglePlaceDetailApiService();
        this.mGooglePlaceDetailApi = mGooglePlaceDetailService.create(GooglePlaceDetailApi.class);
        this.mResourcesService = ResourcesService.getInstance(context);
        this.mGooglePhotosListener = listener;
    }

    /**
     * Copies the collections in order into a new list and starts a photo lookup for each shop that
     * has a gid but lacks a main photo. It returns at once; the photos arrive later through
     * GetGoogleDetailCallback, which changes the shop objects already in the returned list.
     */
    private List<Collection> wrappingCollectionResult(List<Collection> collections) {
        List<Collection> fixedCollectionList = new ArrayList<>();
        ListIterator<Collection> listItr = collections.listIterator();

        while (listItr.hasNext()) {
            Collection collection = listItr.next();
            if (collection.getShop().getGid().isPresent() && !collection.getShop().getMainPhoto().isPresent()) {
                loadGooglePlacePhotos(collection.getShop().getGid().get(), collection.getShop());
            }
            fixedCollectionList.add(collection);
        }

        return fixedCollectionList;
    }

    private void loadGooglePlacePhotos(String gid, Shop shop) {
        // The same API key string is used here for the detail request and again when the photo URL
        // is built.
        Call<JsonObject> call = mGooglePlaceDetailApi.getDetail(gid,mResourcesService.getString(R.string.google_place_photo_api_key));
        mGooglePlaceDetailService.loadPlaceDetail(call, new GetGoogleDetailCallback(this, shop));
    }
    private void loadData(Call<DataResponse<List<Collection>>> call) {
        // isLoading is set after the request is handed off and is cleared only in FaveCallBack.
        mCollectionApiService.loadCollections(call, isReload, new FaveCallBack(this));
        isLoading = true;
    }

    @Override
    public void start() {
        // A repeat call during a pending load sends nothing and only shows the too-fast toast, if
        // the view exists.
        if (!isLoading) {
            currentPage = 1;
            Call<DataResponse<List<Collection>>> call = mCollectionShopApi.getUserCollections(userId ,currentPage);
            loadData(call);
        } else if (isViewPresent()) {
            mUserFaveView.get().showLockLoadingToast(mResourcesService.getString(R.string.too_fast_to_load));
        }
    }

    @Override
    public void refreshData() {
        // While a load is pending the reload flag is left alone, and start only shows the toast.
        if (!isLoading) isReload = true;
        start();
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            // Here the page is raised and the call built before the progress indicator is shown,
            // the reverse of the activities presenter.
            currentPage++;
            Call<DataResponse<List<Collection>>> call = mCollectionShopApi.getUserCollections(userId, currentPage);
            if (isViewPresent()) mUserFaveView.get().showLoadMoreProgress(mResourcesService.getString(R.string.load_more));
            loadData(call);
        }
    }

    @Override
    public void reloadData() {
        // Sets the reload flag even when a load is pending, unlike refreshData.
        isReload = true;
        start();
    }

    @Override
    public boolean isViewPresent() {
        return mUserFaveView.get() != null;
    }

    @Override
    public void destroy() {
        // Cancels the collection requests; Places detail requests are left to their weakly held
        // callbacks.
        mCollectionApiService.cancelAllRequests();
        mGooglePhotosListener = null;
    }

    /**
     * Holds both the shop and the presenter weakly, so a pending Places request keeps neither of
     * them alive.
     */
    private static class GetGoogleDetailCallback implements CallBack<JsonObject> {
        private WeakReference<Shop> mShop;
        private WeakReference<UserCollectionsPresenter> mPresenter;

        private GetGoogleDetailCallback(UserCollectionsPresenter userCollectionsPresenter, Shop shop) {
            mShop = new WeakReference<>(shop);
            mPresenter = new WeakReference<>(userCollectionsPresenter);
        }

        @Override
        public void onSuccess(@Nullable JsonObject response) {
            Shop me = mShop.get();
            UserCollectionsPresenter presenter = mPresenter.get();

            // Does nothing if the shop or presenter is gone or no detail came back.
            if (presenter == null || me == null || response == null) {
                return;
            }

            JsonArray googlePhotos = response.getAsJsonArray("photos");

            // Only the first photo reference is used; a response without a photos array leaves the
            // shop unchanged.
            if (googlePhotos != null) {

                String baseUrl = Configs.GOOGLE_API + "maps/api/place/photo?photoreference=";
                String photoReference = googlePhotos.get(0).getAsJsonObject().get("photo_reference").getAsString();
                // The requested width is a quarter of the screen width in pixels; a
                // 1080-pixel-wide screen gives maxwidth=270.
                int size = MetricUtils.getPixelsWidth(presenter.mContext) / 4;
                String maxwidth = "&maxwidth=" + size;
                String key = "&key=" + presenter.mResourcesService.getString(R.string.google_place_photo_api_key);
                String photoUrl = baseUrl + photoReference + maxwidth +key;
                me.setMainPhoto(new Photo(photoUrl));

                // The listener is called only after the photo is set, so a redraw already sees the
                // new URL.
                if (presenter.mGooglePhotosListener != null) {
                    presenter.mGooglePhotosListener.onGooglePhotoComplete();
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) { }
    }

    private static class FaveCallBack implements CallBack<List<Collection>> {
        private WeakReference<UserCollectionsPresenter> mPresenter;

        private FaveCallBack (UserCollectionsPresenter presenter) {
            this.mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable List<Collection> response) {
            UserCollectionsPresenter presenter = mPresenter.get();

            // Results are dropped when the presenter or its view is gone; isLoading is then left
            // unchanged.
            if (presenter != null && presenter.isViewPresent()) {
                presenter.isLoading = false;
                IUserOptionView<List<Collection>> view = presenter.mUserFaveView.get();

                if (response != null){
                    // A later page is appended as received, without the photo lookup that first
                    // pages get; if the service reports no more data, the end marker is shown
                    // instead.
                    if (!presenter.isInitLoading && !presenter.isReload) {
                        if (presenter.mCollectionApiService.isNoMore()) {
                            view.showNoMore();
                        } else {
                            view.showMore(response);
                        }
                    } else {
                        // Clearing both flags makes the following results count as later pages.
                        presenter.isInitLoading = false;
                        presenter.isReload = false;

                        if (response.size() == 0) {
                            view.showEmptyView(presenter.mResourcesService.getString(R.string.user_empty_fave_shops));
                        } else {
                            // Only a non-empty first page goes through the photo fill-in step.
                            view.showData(presenter.wrappingCollectionResult(response));
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            UserCollectionsPresenter presenter = mPresenter.get();

            if (presenter != null && presenter.isViewPresent()) {
                presenter.isLoading = false;
                IUserOptionView view = presenter.mUserFaveView.get();

                if (!presenter.isInitLoading && !presenter.isReload) {
                    // Steps the page back so the next loadMore asks for the failed page again; for
                    // example, a failure on page 4 sets 3, and the retry requests 4.
                    presenter.currentPage--;
                    view.showMoreFailed(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
                } else {
                    // For first-page failures, forbidden shows the private-account view, and
                    // not-found shows a fixed message rather than the one passed to the callback.
                    if (presenter.mCollectionApiService.isForbidden()) {
                        view.showForbiddenView(presenter.mResourcesService.getString(R.string.private_account_fave_shops));
                    } else if (presenter.mCollectionApiService.isNotFound()) {
                        view.showErrorView(presenter.mResourcesService.getString(R.string.user_fave_shops_not_found_error_msg));
                    } else {
                        view.showErrorView(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
                    }
                }
            }
        }
    }
}
