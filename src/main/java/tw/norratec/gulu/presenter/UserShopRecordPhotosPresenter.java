/*
 * Pages through one user's record photos from the record API and pushes each page to a weakly held
 * view. start requests page 1 and loadMore requests the next page, both through loadData, which
 * marks a request as in flight. The static PhotoCallBack holds the presenter weakly and clears
 * that mark when a result arrives. On a first load or reload it replaces the list; otherwise it
 * appends the page or reports that there is no more. The presenter and the callback both read and
 * write currentPage and the flags isLoading, isReload and isInitLoading, and a failed later page
 * steps currentPage back.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;

import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.records.RecordApi;
import tw.norratec.gulu.api.records.RecordApiService;
import tw.norratec.gulu.contract.presenter.IListPresenter;
import tw.norratec.gulu.contract.view.IUserOptionView;
import tw.norratec.gulu.model.RecordPhoto;
import tw.norratec.gulu.services.ResourcesService;

public class UserShopRecordPhotosPresenter implements IListPresenter {
    
    private RecordApiService mRecordApiService;
    private RecordApi mRecordApi;
    private String userId;
    /**
     * Held weakly so a pending request does not keep a closed screen alive; every use goes through
     * get() with a null check.
     */
    private WeakReference<IUserOptionView> mUserShopRecordPhotosView;
    private ResourcesService mResourcesService;
    
    /**
     * One-based page index: start sets it to 1, loadMore raises it, and onFailure lowers it again
     * for a page after the first.
     */
    private int currentPage;

    /**
     * userId may be null; it is passed as is to getUserRecordPhotos on every page request.
     */
    public UserShopRecordPhotosPresenter(Context context, @Nullable String userId, IUserOptionView userOptionView) {
        this.userId = userId;
        mUserShopRecordPhotosView = new WeakReference<>(userOptionView);
        mRecordApiService = new RecordApiService(context);
        mRecordApi = mRecordApiService.create(RecordApi.class);
        mResourcesService = ResourcesService.getInstance(context);
    }
    
    /**
     * Passes the current isReload value and a new callback to the service, then sets isLoading so
     * that start, refreshData and loadMore ignore calls until the callback clears it.
     */
    private void loadData(Call<DataResponse<List<RecordPhoto>>> call) {
        mRecordApiService.loadRecordPhotos(call, isReload, new PhotoCallBack(this));
        isLoading = true;
    }

    @Override
    public void start() {
        if (!isLoading) {
            currentPage = 1;
            Call<DataResponse<List<RecordPhoto>>> call = mRecordApi.getUserRecordPhotos(userId, currentPage);
            loadData(call);
        }
    }

    @Override
    public void reloadData() {
        // Unlike refreshData, this sets the reload flag before the in-flight check in start, so a
        // pending result is then handled as a full reload.
        isReload = true;
        start();
    }

    @Override
    public boolean isViewPresent() {
        return mUserShopRecordPhotosView.get() != null;
    }

    @Override
    public void destroy() {
        mRecordApiService.cancelAllRequests();
    }

    @Override
    public void refreshData() {
        if (!isLoading) {
            isReload = true;
            start();
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            // The page is raised before the request; if page 3 fails, onFailure puts it back to 2,
            // so the next loadMore asks for 3 again.
            currentPage++;
            if (isViewPresent()) {
                mUserShopRecordPhotosView.get().showLoadMoreProgress(mResourcesService.getString(R.string.load_more));
            }
            Call<DataResponse<List<RecordPhoto>>> call = mRecordApi.getUserRecordPhotos(userId, currentPage);
            loadData(call);
        }
    }

    private static class PhotoCallBack implements CallBack<List<RecordPhoto>> {

        private WeakReference<UserShopRecordPhotosPresenter> mPresenter;

        public PhotoCallBack(UserShopRecordPhotosPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable List<RecordPhoto> response) {
            UserShopRecordPhotosPresenter presenter = mPresenter.get();
            if (presenter != null) {
                // Cleared whenever the presenter is still alive, even if the view is gone or the
                // response is null, so later loads are not blocked.
                presenter.isLoading = false;
                IUserOptionView userShopRecordPhotosView = presenter.mUserShopRecordPhotosView.get();
                if (presenter != null && userShopRecordPhotosView != null && response != null) {
                    // The first load or a reload replaces the whole list and clears both flags; an
                    // empty list shows the empty view with blank text.
                    if (presenter.isInitLoading || presenter.isReload) {
                        presenter.isInitLoading = false;
                        presenter.isReload = false;
                        if (response.size() == 0) {
                            userShopRecordPhotosView.showEmptyView("");
                        } else {
                            userShopRecordPhotosView.showData(response);
                        }
                    } else {
                        // For later pages the service's no-more state decides; when it reports no
                        // more, the items in this page are not shown.
                        if (presenter.mRecordApiService.isNoMore()) {
                            userShopRecordPhotosView.showNoMore();
                        } else {
                            userShopRecordPhotosView.showMore(response);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            UserShopRecordPhotosPresenter presenter = mPresenter.get();
            IUserOptionView userShopRecordPhotosView = presenter != null
                    ? presenter.mUserShopRecordPhotosView.get() : null;
            if (presenter != null && userShopRecordPhotosView != null) {
                presenter.isLoading = false;
                // A first-load failure leaves isInitLoading and isReload set, so the next attempt
                // is again handled as a full load. The service's status then picks between the
                // forbidden text, a not-found message and a generic retry message.
                if (presenter.isInitLoading || presenter.isReload) {
                    if (presenter.mRecordApiService.isForbidden()) {
                        userShopRecordPhotosView.showForbiddenView(presenter.mResourcesService.getString(
                                R.string.private_account_shop_records));
                    } else if (presenter.mRecordApiService.isNotFound()) {
                        userShopRecordPhotosView.showErrorView("is not found");
                    } else {
                        userShopRecordPhotosView.showErrorView(presenter.mResourcesService.getString(
                                R.string.error_occurred_tap_to_reload));
                    }
                } else {
                    // Undoes the increment that loadMore made before this request.
                    presenter.currentPage = presenter.currentPage - 1;
                    userShopRecordPhotosView.showMoreFailed(presenter.mResourcesService.getString(
                            R.string.error_occurred_tap_to_reload));
                }
            }
        }
    }

    private boolean isReload = false;
    private boolean isInitLoading = true;
    private boolean isLoading = false;
}
