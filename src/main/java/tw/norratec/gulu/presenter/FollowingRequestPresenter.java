/*
 * Pages through follow requests from MeApi and lets the user accept or decline each one through
 * UserApi. start and reloadData fetch page 1 and loadMore fetches the next page. The isInitLoading
 * and isReload flags tell the shared callback whether to replace the list or append to it, and
 * isLoading blocks overlapping page loads. Accept and decline show a progress dialog, and
 * FollowCallBack then writes the new status onto the user and hands it to the view. Callbacks hold
 * the presenter weakly, and destroy cancels pending requests on both services.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.me.MeApi;
import tw.norratec.gulu.api.me.MeApiService;
import tw.norratec.gulu.api.users.UserApi;
import tw.norratec.gulu.api.users.UserApiService;
import tw.norratec.gulu.contract.presenter.IFollowingRequestPresenter;
import tw.norratec.gulu.contract.view.IFollowingRequestView;
import tw.norratec.gulu.contract.view.base.IBaseListView;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;

public class FollowingRequestPresenter implements IFollowingRequestPresenter {
    /**
     * Holds only the user of the latest accept or deny. Each callback keeps the user that was here
     * when it was created.
     */
    private User mCurrentUser;
    private boolean isInitLoading = false;
    private boolean isReload = false;
    /**
     * Set when a page request is sent. It is cleared in the callback only when both the presenter
     * and the view are still reachable.
     */
    private boolean isLoading = false;
    /**
     * 1-based page number. loadMore increments it before the request, and a failed load-more rolls
     * it back.
     */
    private int mCurrentPage;
    private WeakReference<IFollowingRequestView> mView;
    private ResourcesService mResourcesService;
    private UserApiService mUserApiService;
    private UserApi mUserApi;
    private MeApiService mMeApiService;
    private MeApi mMeApi;

    public FollowingRequestPresenter(Context context, IFollowingRequestView view) {
        mResourcesService = ResourcesService.getInstance(context);
        mUserApiService = new UserApiService(context);
        mUserApi = mUserApiService.create(UserApi.class);
        mMeApiService = new MeApiService(context);
        mMeApi = mMeApiService.create(MeApi.class);
        mView = new WeakReference<>(view);
    }

    @Override
    public void start() {
        // Ignored while a page is loading, so a start cannot overlap a load already in flight.
        if (!isLoading) {
            isInitLoading = true;
            mCurrentPage = 1;
            loadRequests();
        }
    }

    @Override
    public void reloadData() {
        if (!isLoading) {
            isReload = true;
            mCurrentPage = 1;
            loadRequests();
        }
    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }

    @Override
    public void refreshData() {
        reloadData();
    }

    @Override
    public void loadMore() {
        // For example, after page 1 has loaded, this moves to page 2. If that request fails,
        // onFailure brings the counter back to 1, so the next loadMore retries page 2.
        if (!isLoading) {
            if (isViewPresent()) {
                mView.get().showLoadMoreProgress(null);
            }

            mCurrentPage++;
            loadRequests();
        }
    }

    @Override
    public void accept(User user) {
        mCurrentUser = user;
        patchUser(user.getId());
    }

    @Override
    public void deny(User user) {
        mCurrentUser = user;
        deleteUser(user.getId());
    }

    @Override
    public void selectedUser(User user) {
        if (isViewPresent()) {
            mView.get().showUser(user.getId());
        }
    }

    @Override
    public void destroy() {
        mMeApiService.cancelAllRequests();
        mUserApiService.cancelAllRequests();
    }

    private void loadRequests() {
        Call<DataResponse<List<User>>> call = mMeApi.getMeFollowingRequests(mCurrentPage);
        mMeApiService.getMeFollowingRequest(call, new GetFollowingRequestsCallback(this));
        // Set after the request is handed off; either callback outcome clears it.
        isLoading = true;
    }
    private void deleteUser(String id) {
        if (isViewPresent()) {
            mView.get().showProgressDialog(mResourcesService.getString(R.string.please_wait));
        }

        Call<DataResponse<Map<String, String>>> call = mUserApi.deleteUser(id, User.Action.DECLINE.getName());
        // Declining gives FollowCallBack the status NONE to apply on success; accepting, below,
        // uses FOLLOWING.
        mUserApiService.deleteUser(call, new FollowCallBack(this, User.Status.NONE.name()));
    }

    private void patchUser(String id) {
        if (isViewPresent()) {
            mView.get().showProgressDialog(mResourcesService.getString(R.string.please_wait));
        }

        Call<DataResponse<Map<String, String>>> call = mUserApi.patchUser(id, User.Action.ACCEPT.getName());
        mUserApiService.patchUser(call, new FollowCallBack(this, User.Status.FOLLOWING.name()));
    }

    /**
     * Static and holding a weak reference, so a pending request does not keep the presenter alive.
     */
    private static class GetFollowingRequestsCallback implements CallBack<List<User>> {
        private WeakReference<FollowingRequestPresenter> mPresenter;

        public GetFollowingRequestsCallback(FollowingRequestPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable List<User> response) {
            FollowingRequestPresenter presenter = mPresenter.get();
            if (presenter == null || !presenter.isViewPresent()) {
                return;
            }

            presenter.isLoading = false;

            IBaseListView view = presenter.mView.get();
            // A first-page result replaces the list, and null or empty shows the empty message.
            // Later pages append, and null or empty means the end of the list.
            if (presenter.isInitLoading || presenter.isReload) {
                // Clearing both flags here means the next success, with neither flag set, is
                // treated as a load-more page.
                presenter.isInitLoading = false;
                presenter.isReload = false;

                if (response == null || response.size() == 0) {
                    view.showEmptyView(presenter.mResourcesService.getString(R.string.empty_following_requests));
                } else {
                    view.showData(response);
                }
            } else {
                if (response == null || response.size() == 0) {
                    view.showNoMore();
                } else {
                    view.showMore(response);
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            FollowingRequestPresenter presenter = mPresenter.get();
            if (presenter == null || !presenter.isViewPresent()) {
                return;
            }

            presenter.isLoading = false;

            IBaseListView view = presenter.mView.get();
            // The flags stay set on a first-page failure, so the next response is still handled as
            // a first page.
            if (presenter.isInitLoading || presenter.isReload) {
                view.showErrorView(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
            } else {
                --presenter.mCurrentPage;

                view.showMoreFailed(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
            }
        }
    }

    private static class FollowCallBack implements CallBack<User.Status> {
        private WeakReference<FollowingRequestPresenter> mPresenter;
        private String mAction;
        private User mUser;

        public FollowCallBack(FollowingRequestPresenter presenter, String action) {
            mPresenter = new WeakReference<>(presenter);
            this.mAction = action;
            // Captures the user at construction, because mCurrentUser is overwritten by the next
            // accept or deny.
            this.mUser = presenter.mCurrentUser;
        }

        @Override
        public void onSuccess(@Nullable User.Status response) {
            FollowingRequestPresenter presenter = mPresenter.get();
            if (presenter == null || !presenter.isViewPresent()) {
                return;
            }

            // The status is the enum name chosen when this callback was created, for example
            // "FOLLOWING" after accept.
            mUser.setStatus(mAction);

            presenter.mView.get().updateUserStatus(mUser);
        }

        @Override
        public void onFailure(@Nullable String message) {
            FollowingRequestPresenter presenter = mPresenter.get();
            // Unlike onSuccess, this continues without a view to pick the message, but shows it
            // only if the view exists.
            if (presenter == null) {
                return;
            }

            String failMessage = null;
            // The failure message depends on the user's status before the action, since failure
            // leaves that status unchanged. NONE gives the request-following text, FOLLOWING or
            // REQUESTED the unfollow text, and any other status leaves the message null.
            switch (mUser.getStatus()) {
                case NONE:
                    failMessage = presenter.mResourcesService.getString(R.string.request_following_fail_msg);
                    break;
                case FOLLOWING:
                case REQUESTED:
                    failMessage = presenter.mResourcesService.getString(R.string.unfollow_fail_msg);
                    break;
            }
            if (presenter.isViewPresent()) {
                presenter.mView.get().showErrorDialog(failMessage);
            }
        }
    }
}
