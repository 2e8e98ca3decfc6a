/*
 * Drives a user profile screen: it stores the user loaded by the base presenter, shows the follow
 * state and visibility, and sends follow or unfollow requests. The base class calls
 * UserCallbackOnSuccess and UserCallbackOnFailed; the stored user must be set before updateStatus
 * or FollowCallBack run, because both read its status. FollowCallBack writes the server's new
 * status back into that user and refreshes the profile, or on failure picks an error message from
 * the status the user still has.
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
import tw.norratec.gulu.contract.presenter.BaseUserPresenter;
import tw.norratec.gulu.contract.view.IUserView;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.util.FirebaseHelper;

public class UserPresenter extends BaseUserPresenter {

    private WeakReference<IUserView> mUserView;
    /**
     * Set only by UserCallbackOnSuccess; updateStatus and FollowCallBack read its status.
     */
    private User mUser;
    private Context mContext;


    public UserPresenter(Context context, BaseUserPresenter.Owner owner, @Nullable String userId, IUserView view) {
        super(context, owner, userId, view);
        this.mUserView = new WeakReference<>(view);
        this.mContext = context;
    }

    /**
     * The progress dialog is shown first; a status of NONE sends a follow patch, while FOLLOWING
     * or REQUESTED sends an unfollow delete, each reporting to FollowCallBack. Any other status
     * sends no request.
     */
    public void updateStatus() {
        if (isViewPresent()) mUserView.get().showProgressDialog(resourcesService.getString(R.string.please_wait));

        Call<DataResponse<Map<String, String>>> call;

        switch (mUser.getStatus()) {
            case NONE:
                FirebaseHelper.AnalyticsLog(mContext,"使用者頁面_追蹤使用者");
                call = mUserApi.patchUser(userId, User.Action.FOLLOW.getName());
                mUserApiService.patchUser(call, new FollowCallBack(this));
                break;

            case FOLLOWING:
            case REQUESTED:
                FirebaseHelper.AnalyticsLog(mContext,"使用者頁面_取消追蹤使用者");
                call = mUserApi.deleteUser(userId, User.Action.UNFOLLOW.getName());
                mUserApiService.deleteUser(call, new FollowCallBack(this));
                break;
        }
    }

    @Override
    public boolean isViewPresent() {
        return mUserView.get() != null;
    }

    @Override
    protected void UserCallbackOnSuccess(User response) {
        // Stored before the view check, so the follow actions still work if the view is gone at
        // this point.
        mUser = response;

        if (isViewPresent()) {
            mUserView.get().updateFollowButton(response.getStatus());
            mUserView.get().ableToSee(response.isCanSee());
        }
    }

    @Override
    protected void UserCallbackOnFailed(String message) {
        if (isViewPresent()) {
            // Load failure is checked before not-found; only not-found shows the profile-not-found
            // message, and every other case shows the load-failed view.
            if (mUserApiService.isLoadFail()) {
                mUserView.get().showLoadFailed();
            } else if (mUserApiService.isNotFound()) {
                mUserView.get().showUserIsNotFound(resourcesService.getString(R.string.user_profile_not_found_error_msg));
            } else {
                mUserView.get().showLoadFailed();
            }
        }
    }

    private static class FollowCallBack implements CallBack<User.Status> {

        private WeakReference<UserPresenter> mPresenter;

        public FollowCallBack (UserPresenter presenter) {
            this.mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable User.Status response) {
            UserPresenter presenter = mPresenter.get();

            if (presenter != null) {
                // The user object is updated even when the view is gone; the refresh happens only
                // while the view exists.
                presenter.mUser.setStatus(response.name());

                if (presenter.isViewPresent()) {
                    presenter.mUserView.get().updateProfileView(presenter.mUser);
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            UserPresenter presenter = mPresenter.get();

            if (presenter != null) {
                // The status has not changed yet, so it shows which action failed: NONE means a
                // follow request, and FOLLOWING or REQUESTED means an unfollow. For any other
                // status the message from the callback is kept.
                switch (presenter.mUser.getStatus()) {
                    case NONE:
                        message = presenter.resourcesService.getString(R.string.request_following_fail_msg);
                        break;

                    case FOLLOWING:
                    case REQUESTED:
                        message = presenter.resourcesService.getString(R.string.unfollow_fail_msg);
                        break;
                }

                if (presenter.isViewPresent()) {
                    presenter.mUserView.get().showFollowErrorDialog(message);
                }
            }
        }
    }
}
