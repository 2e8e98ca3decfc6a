/*
 * Loads a user profile, either the signed-in account or the account named by userId, and pushes
 * its intro, name, photo and follower counts to a view. The constructor builds both API clients
 * and then runs dependency injection to fill mSharePrefsHelper. start, reloadData and refreshData
 * each set a loading flag and then call loadMe or loadUser, depending on owner. Results come back
 * through a static UserCallBack that holds the presenter weakly, stores the user in mUser, updates
 * the view and then hands off to the subclass hooks. destroy cancels outstanding requests on both
 * services.
 */
package tw.norratec.gulu.contract.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import retrofit2.Call;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.me.MeApi;
import tw.norratec.gulu.api.me.MeApiService;
import tw.norratec.gulu.api.users.UserApi;
import tw.norratec.gulu.api.users.UserApiService;
import tw.norratec.gulu.contract.view.base.IBaseUserView;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.SharePrefsHelper;

public abstract class BaseUserPresenter implements IBasePresenter {

    /**
     * Chooses the endpoint: me loads the current account, user loads the account in userId.
     */
    public enum Owner {me, user}

    private boolean isInitLoading = true;

    /**
     * Set to true by reloadData and refreshData, and cleared only through setReload.
     */
    private boolean isReload = true;

    private Owner owner;

    /**
     * Held weakly so a pending request does not keep the view alive; the code here checks
     * isViewPresent before calling get().
     */
    private WeakReference<IBaseUserView> mView;

    protected ResourcesService resourcesService;
    protected MeApiService mMeApiService;

    protected MeApi mMeApi;

    protected UserApiService mUserApiService;
    protected UserApi mUserApi;

    /**
     * Public and non-final because the members injector assigns it directly; it stays null until
     * the inject call at the end of the constructor.
     */
    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    /**
     * May be null, and only loadUser reads it, so null is acceptable when owner is me.
     */
    protected String userId;

    /**
     * Last profile loaded, set by UserCallBack.onSuccess; null until the first success.
     */
    protected User mUser;

    /**
     * Runs after mUser is set and the view has received the intro, name, photo and counts.
     */
    protected abstract void UserCallbackOnSuccess(User user);

    /**
     * Receives a message that may be null, and unlike the success hook it runs even when no view
     * is present.
     */
    protected abstract void UserCallbackOnFailed(String message);

    /**
     * Each API gets its own service and interface; getMeId only works after this returns, because
     * mSharePrefsHelper is injected last.
     */
    public BaseUserPresenter(Context context, Owner owner, @Nullable String userId, IBaseUserView view) {
        mView = new WeakReference<>(view);
        this.userId = userId;
        this.owner = owner;
        this.resourcesService = ResourcesService.getInstance(context);

        mMeApiService = new MeApiService(context);
        mMeApi = mMeApiService.create(MeApi.class);

        mUserApiService = new UserApiService(context);
        mUserApi = mUserApiService.create(UserApi.class);

        ((GuluApplication) context.getApplicationContext()).getApplicationComponent().inject(this);
    }

    @Override
    public void start() {
        isInitLoading = true;

        // Switching on a null owner would throw a NullPointerException.
        switch (owner) {
            case me:
                loadMe();
                break;
            case user:
                loadUser();
                break;
        }
    }

    @Override
    public void reloadData() {
        isReload = true;

        switch (owner) {
            case me:
                loadMe();
                break;
            case user:
                loadUser();
                break;
        }
    }

    @Override
    public void destroy() {
        mUserApiService.cancelAllRequests();
        mMeApiService.cancelAllRequests();
    }

    /**
     * Behaves exactly like reloadData.
     */
    public void refreshData() {
        isReload = true;

        switch (owner) {
            case me:
                loadMe();
                break;
            case user:
                loadUser();
                break;
        }
    }

    public String getMeId() {
        // Returns an empty string when no id has been stored.
        return mSharePrefsHelper.get(Configs.GULU_ME_ID, "");
    }

    /**
     * Static, so it holds no implicit reference to the presenter; if the presenter is collected
     * before the response arrives, the result is dropped.
     */
    private static class UserCallBack implements CallBack<User> {

        WeakReference<BaseUserPresenter> mPresenter;

        public UserCallBack(BaseUserPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable User response) {
            BaseUserPresenter presenter = mPresenter.get();
            // When the presenter is gone or no view is present, everything is skipped, including
            // the assignment to mUser.
            if (presenter == null || !presenter.isViewPresent()) return;

            presenter.mUser = response;

            IBaseUserView view = presenter.mView.get();

            Optional<Photo> photo = response.getPhoto();

            view.showUserIntro(response.getIntro());
            view.showUserName(response.getName());
            // Maps the optional Photo to an optional URL, so the view receives absent rather than
            // null when there is no photo.
            view.showProfilePhoto(photo.isPresent() ? Optional.of(photo.get().getUrl()) : Optional.<String>absent());
            view.showFollowersCount(response.getFollowersCount());
            view.showFollowingCount(response.getFollowingCount());

            presenter.UserCallbackOnSuccess(response);
        }

        @Override
        public void onFailure(@Nullable String message) {
            BaseUserPresenter presenter = mPresenter.get();
            // Only the presenter's presence is checked, not the view's.
            if (presenter == null) return;

            presenter.UserCallbackOnFailed(message);
        }
    }

    public void selectOwnerPhoto() {
        // Does nothing until a profile that has a photo has loaded.
        if (mUser != null && mUser.getPhoto().isPresent() && isViewPresent()) {
            mView.get().showOwnerPhoto(mUser.getPhoto().get().getUrl());
        }
    }

    private void loadMe() {
        if (isViewPresent()) mView.get().showLoadingView();

        Call<DataResponse<User>> call = mMeApi.getMe();

        mMeApiService.loadProfile(call, new UserCallBack(this));
    }

    private void loadUser() {
        if (isViewPresent()) mView.get().showLoadingView();

        // Requests the profile for userId through the user service instead of the me service.
        Call<DataResponse<User>> call = mUserApi.getUser(userId);

        mUserApiService.loadProfile(call, new UserCallBack(this));
    }

    protected boolean isInitLoading() {
        return isInitLoading;
    }

    public boolean isReload() {
        return isReload;
    }

    public void setInitLoading(boolean initLoading) {
        isInitLoading = initLoading;
    }

    public void setReload(boolean reload) {
        isReload = reload;
    }
}
