/*
 * Shared follow and unfollow handling for user-list presenters. updateStatus picks the request
 * from the user's current status, and FollowCallBack writes the returned status back onto that
 * user and notifies the view from the subclass's getDelegateView. The isUpdatingStatus flag is set
 * by updateStatus and cleared by both callback paths, so only one status change runs at a time.
 * mCurrentUser remembers which user the pending request is for.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit2.Call;

import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.users.UserApi;
import tw.norratec.gulu.api.users.UserApiService;
import tw.norratec.gulu.contract.presenter.IListPresenter;
import tw.norratec.gulu.contract.view.IUsersView;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.FirebaseHelper;

public abstract class BaseUsersPresenter implements IListPresenter {
    protected ResourcesService resourcesService;
    protected UserApiService mUserApiService;
    protected UserApi mUserApi;
    /**
     * The user whose status change is in flight. The callback reads and updates it, so it is set
     * before the request is sent.
     */
    protected User mCurrentUser;
    private Context mContext;
    private boolean isUpdatingStatus = false;

    public BaseUsersPresenter(Context context) {
        mContext = context;
        resourcesService = ResourcesService.getInstance(context);

        mUserApiService = new UserApiService(context);
        mUserApi = mUserApiService.create(UserApi.class);
    }

    public void updateStatus(User user) {
        // A call made while another change is pending is ignored without feedback.
        if (!isUpdatingStatus) {
            mCurrentUser = user;
            if (isViewPresent()) {
                getDelegateView().showProgressDialog(resourcesService.getString(R.string.please_wait));
            }
            // NONE sends a follow PATCH, while FOLLOWING and REQUESTED both send an unfollow
            // DELETE, so a REQUESTED user is handled like a FOLLOWING one. Each branch also logs
            // an analytics event.
            switch (user.getStatus()) {
                case NONE:
                    FirebaseHelper.AnalyticsLog(mContext, "追蹤推薦列表_追蹤使用者");
                    Call<DataResponse<Map<String, String>>> followUserCall =
                            mUserApi.patchUser(user.getId(), User.Action.FOLLOW.getName());
                    mUserApiService.patchUser(followUserCall, new FollowCallBack(this));
                    break;
                case FOLLOWING:
                case REQUESTED:
                    FirebaseHelper.AnalyticsLog(mContext, "追蹤推薦列表_取消追蹤使用者");
                    Call<DataResponse<Map<String, String>>> unFollowUserCall =
                            mUserApi.deleteUser(user.getId(), User.Action.UNFOLLOW.getName());
                    mUserApiService.deleteUser(unFollowUserCall, new FollowCallBack(this));
                    break;
                default:
                    break;
            }
            isUpdatingStatus = true;
        }
    }

    protected abstract IUsersView getDelegateView();

    private static class FollowCallBack implements CallBack<User.Status> {

        private WeakReference<BaseUsersPresenter> mPresenter;

        public FollowCallBack(BaseUsersPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable User.Status response) {
            BaseUsersPresenter presenter = mPresenter.get();
            if (presenter != null) {
                presenter.isUpdatingStatus = false;
                // The returned status is stored by its enum name, and the view is refreshed only
                // when isViewPresent reports an attached view.
                presenter.mCurrentUser.setStatus(response.name());
                if (presenter.isViewPresent()) {
                    presenter.getDelegateView().notifyFollowButtonSetChanged(presenter.mCurrentUser);
                }
            }
        }


        @Override
        public void onFailure(@Nullable String message) {
            BaseUsersPresenter presenter = mPresenter.get();
            if (presenter != null) {
                presenter.isUpdatingStatus = false;
                // mCurrentUser still holds the status from before the request, so it tells which
                // action failed. NONE means following failed, and FOLLOWING or REQUESTED means
                // unfollowing failed. For any other status, the message passed in is shown
                // unchanged.
                switch (presenter.mCurrentUser.getStatus()) {
                    case NONE:
                        message = presenter.resourcesService.getString(R.string.request_following_fail_msg);
                        break;
                    case FOLLOWING:
                    case REQUESTED:
                        message = presenter.resourcesService.getString(R.string.unfollow_fail_msg);
                        break;
                    default:
                        break;
                }
                if (presenter.isViewPresent()) {
                    presenter.getDelegateView().showFollowErrorDialog(message);
                }
            }
        }
    }
}
