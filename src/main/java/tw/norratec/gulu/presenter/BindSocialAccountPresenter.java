/*
 * Binds the user's Facebook, LINE or Instagram account to the backend and shows each account's
 * binding status in a view. Facebook binding starts from an SDK login, and LINE binding from a
 * LINE login result; the host fragment must forward both through onActivityResult. Instagram binds
 * from a token the caller already holds. Each path builds an AuthBody, records which account is
 * being bound, and sends the request through AuthApiService; on success, BindCallback stores
 * BINDED in shared preferences and tells the view. Callbacks reach the presenter and the view only
 * through weak references, so a result that arrives after either is gone is dropped.
 */
package tw.norratec.gulu.presenter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import javax.inject.Inject;

import retrofit2.Call;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.api.auth.AuthApi;
import tw.norratec.gulu.api.auth.AuthApiService;
import tw.norratec.gulu.contract.presenter.IBindSocialAccountPresenter;
import tw.norratec.gulu.contract.view.IBindSocialAccountView;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.model.postBody.AuthBody;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.SharePrefsHelper;

public class BindSocialAccountPresenter implements IBindSocialAccountPresenter {
    /**
     * Set by the inject call at the end of the constructor and null until then, so no constructor
     * step before that call may read it.
     */
    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    private AuthApi mApi;
    private AuthApiService mAuthApiService;
    private Fragment mFragment;
    /**
     * Receives Facebook login results only when onActivityResult hands them on; each presenter
     * creates its own and ties it to FBLoginCallback in the constructor.
     */
    private CallbackManager mCallbackManager = CallbackManager.Factory.create();
    private LoginManager mLoginManager;
    private ResourcesService mResourcesService;
    /**
     * Each bind method sets this just before its request starts, and BindCallback reads it on
     * success to choose the preference key, so it always names the bind started most recently.
     */
    private User.SocialAccount mCurrentBindSocialAccount;
    /**
     * Held weakly so the presenter does not keep a discarded view alive; each use is guarded by
     * isViewPresent.
     */
    private WeakReference<IBindSocialAccountView> mView;

    public BindSocialAccountPresenter(Fragment fragment, IBindSocialAccountView view) {
        mResourcesService = ResourcesService.getInstance(fragment.getContext());
        mFragment = fragment;
        mAuthApiService = new AuthApiService(fragment.getContext());
        mApi = mAuthApiService.create(AuthApi.class);
        mView = new WeakReference<>(view);
        mLoginManager = LoginManager.getInstance();
        // Ties this presenter's CallbackManager to FBLoginCallback on the SDK's shared
        // LoginManager.
        mLoginManager.registerCallback(this.mCallbackManager, new FBLoginCallback(this));
        ((GuluApplication) fragment.getContext().getApplicationContext())
                .getApplicationComponent()
                .inject(this);
    }

    @Override
    public void start() {
        // A missing status key falls back to NONE; stored text that is not a BindingStatus
        // constant name makes valueOf throw IllegalArgumentException.
        if (isViewPresent()) {
            mView.get().updateFacebookStatus(User.BindingStatus.valueOf(mSharePrefsHelper.get(Configs.FB_BINDING_STATUS, "NONE")));
            mView.get().updateLineStatus(User.BindingStatus.valueOf(mSharePrefsHelper.get(Configs.LINE_BINDING_STATUS, "NONE")));
            mView.get().updateInstagramStatus(User.BindingStatus.valueOf(mSharePrefsHelper.get(Configs.IG_BINDING_STATUS, "NONE")));
        }
    }

    @Override
    public void update() {
        // Repeats the reads done in start, so a caller can refresh the three statuses after a bind
        // has changed the stored values.
        if (isViewPresent()) {
            mView.get().updateFacebookStatus(User.BindingStatus.valueOf(mSharePrefsHelper.get(Configs.FB_BINDING_STATUS, "NONE")));
            mView.get().updateLineStatus(User.BindingStatus.valueOf(mSharePrefsHelper.get(Configs.LINE_BINDING_STATUS, "NONE")));
            mView.get().updateInstagramStatus(User.BindingStatus.valueOf(mSharePrefsHelper.get(Configs.IG_BINDING_STATUS, "NONE")));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment must pass its activity results here; only the Facebook login request code
        // reaches the CallbackManager, which in turn calls FBLoginCallback.
        if(requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        else if(requestCode == 5555) {
            // Results under request code 5555 are read as LINE login results; any other request
            // code is ignored.
            handleLineLogin(data);
        }
    }

    @Override
    public void destroy() {
        // Cancel all current Request
        mAuthApiService.cancelAllRequests();
    }

    @Override
    public void performBindFacebook() {
        // Starts the login from the fragment, so its result comes back through that fragment's
        // onActivityResult; the bind request itself follows in FBLoginCallback.onSuccess.
        mLoginManager.logInWithReadPermissions(mFragment, Arrays.asList("user_friends"));
    }

    @Override
    public void performBindInstagram(String accessToken) {
        // Only the token is sent; unlike the Facebook and LINE paths, no expiry is attached.
        AuthBody body = new AuthBody(accessToken);
        bindInstagram(body);
    }

    @Override
    public boolean isViewPresent() {
        // True while the weakly held view has not been garbage collected.
        return mView.get() != null;
    }

    private void handleLineLogin(Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        // Only SUCCESS leads to a request; agent errors, cancels and any other response code
        // return without telling the view.
        switch (result.getResponseCode()) {
            case SUCCESS:
                // The token's lifetime is turned into an epoch time in seconds, as on the Facebook
                // path.
                AuthBody body = new AuthBody(result.getLineCredential().getAccessToken().getAccessToken(),
                        System.currentTimeMillis() / 1000L + result.getLineCredential().getAccessToken().getExpiresInMillis() / 1000L);
                // For example, a current time of 5,000,500 ms and an expires-in of 3,600,000 ms
                // become 5,000 + 3,600 = 8,600 seconds, because each integer division truncates
                // before the sum.
                bindLine(body);
                break;
            case AUTHENTICATION_AGENT_ERROR:
                break;
            case CANCEL:
                break;
            default:
                break;
        }
    }


    private void bindFacebook(AuthBody body) {
        if(isViewPresent()) {
            // The dialog is shown only when a view exists, but the request is sent either way.
            mView.get().showProgressDialog(mResourcesService.getString(R.string.please_wait));
        }
        // Must be set before the request starts, because BindCallback reads this field to decide
        // which status key to write.
        mCurrentBindSocialAccount = User.SocialAccount.FACEBOOK;
        Call<StatusResponse> call = mApi.bindFb(body);
        // The callback holds the presenter only weakly, and destroy cancels outstanding requests
        // through this same service.
        mAuthApiService.bind(call, new BindCallback(this));
    }

    private void bindLine(AuthBody body) {
        if(isViewPresent()) {
            mView.get().showProgressDialog(mResourcesService.getString(R.string.please_wait));
        }
        mCurrentBindSocialAccount = User.SocialAccount.LINE;
        Call<StatusResponse> call = mApi.bindLine(body);
        mAuthApiService.bind(call, new BindCallback(this));
    }

    private void bindInstagram(AuthBody body) {
        if(isViewPresent()) {
            mView.get().showProgressDialog(mResourcesService.getString(R.string.please_wait));
        }
        mCurrentBindSocialAccount = User.SocialAccount.INSTAGRAM;
        Call<StatusResponse> call = mApi.bindIg(body);
        mAuthApiService.bind(call, new BindCallback(this));
    }


    /**
     * Turns a bind response into stored state: on success it marks the account held in
     * mCurrentBindSocialAccount as BINDED; on failure it only shows an error.
     */
    private static class BindCallback implements CallBack<String> {
        private WeakReference<BindSocialAccountPresenter> mPresenter;

        public BindCallback(BindSocialAccountPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable String response) {
            BindSocialAccountPresenter presenter = mPresenter.get();
            // Nothing is stored when the presenter or its view is gone, so a bind that succeeds
            // after the screen has closed leaves the preference unchanged.
            if(presenter != null && presenter.isViewPresent()) {
                IBindSocialAccountView view = presenter.mView.get();

                switch (presenter.mCurrentBindSocialAccount) {
                    case FACEBOOK:
                        presenter.mSharePrefsHelper.put(Configs.FB_BINDING_STATUS, User.BindingStatus.BINDED.name());
                        break;
                    case LINE:
                        presenter.mSharePrefsHelper.put(Configs.LINE_BINDING_STATUS, User.BindingStatus.BINDED.name());
                        break;
                    case INSTAGRAM:
                        presenter.mSharePrefsHelper.put(Configs.IG_BINDING_STATUS, User.BindingStatus.BINDED.name());
                        break;
                    default:
                        break;
                }

                // Runs after the preference write, so a view that calls update in response already
                // sees BINDED.
                view.bindSuccess(presenter.mCurrentBindSocialAccount);
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            BindSocialAccountPresenter presenter = mPresenter.get();
            if(presenter != null && presenter.isViewPresent()) {
                IBindSocialAccountView view = presenter.mView.get();
                // The server's message is not used; the view gets the same fixed title and text on
                // every failure.
                view.showErrorDialog(presenter.mResourcesService.getString(R.string.bind_fail), presenter.mResourcesService.getString(R.string.bind_fail_msg));
            }
        }
    }

    /**
     * Converts a successful Facebook login into a bind request, caching the token and its capped
     * expiry in preferences first.
     */
    private static class FBLoginCallback implements FacebookCallback<LoginResult> {
        private WeakReference<BindSocialAccountPresenter> mPresenter;

        public FBLoginCallback(BindSocialAccountPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            BindSocialAccountPresenter presenter = mPresenter.get();
            // Only the presenter is checked here; bindFacebook checks the view itself, so the
            // token is cached and the request is sent even when no view exists.
            if(presenter != null) {

                AuthBody body;
                // Both Date values are converted from milliseconds to whole epoch seconds by
                // truncating division.
                long expiredTime = loginResult.getAccessToken().getExpires().getTime() / 1000;
                long lastRefresh = loginResult.getAccessToken().getLastRefresh().getTime() / 1000;

                // For example, with lastRefresh 1,000 and an expiry of 1,000 + TWO_MONTH_IN_SECS +
                // 50, this branch sends and stores 1,000 + TWO_MONTH_IN_SECS; an expiry at or
                // below that bound is sent unchanged by the else branch.
                if(expiredTime > (lastRefresh + Configs.TWO_MONTH_IN_SECS)) { // Cap the expiry at two months after the last refresh
                    body = new AuthBody(loginResult.getAccessToken().getToken(), lastRefresh + Configs.TWO_MONTH_IN_SECS);
                    // Update Local Data
                    presenter.mSharePrefsHelper.put("user_fb_access_token", loginResult.getAccessToken().getToken());
                    // The expiry stored locally is the same value the body sends, so the two
                    // always agree.
                    presenter.mSharePrefsHelper.put("user_fb_access_token_expire", lastRefresh + Configs.TWO_MONTH_IN_SECS);
                } else {
                    body = new AuthBody(loginResult.getAccessToken().getToken(), expiredTime);
                    presenter.mSharePrefsHelper.put("user_fb_access_token", loginResult.getAccessToken().getToken());
                    presenter.mSharePrefsHelper.put("user_fb_access_token_expire", expiredTime);
                }

                presenter.bindFacebook(body);
            }
        }

        /**
         * A cancelled login does nothing: no dialog is shown and no status changes.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            BindSocialAccountPresenter presenter = mPresenter.get();
            if(presenter != null && presenter.isViewPresent()) {
                IBindSocialAccountView view = presenter.mView.get();
                // The title is fixed; the message text is the SDK error's localized message.
                view.showErrorDialog(presenter.mResourcesService.getString(R.string.error_occurred), error.getLocalizedMessage());
            }
        }
    }
}
