/*
 * Drives sign-in through Facebook, Line or Account Kit, turns each provider's token and expiry
 * into an AuthBody, and posts it to the matching login endpoint. The Facebook result arrives
 * through the shared CallbackManager, and the Line and Account Kit results through
 * onActivityResult, which the hosting screen must forward. Any server login then goes through
 * GuluLoginCallback, which stores the returned authorization and identity and runs GuluHelper's
 * success handler. That handler's answer picks the main screen or the profile screen. Every
 * callback holds the presenter weakly, so a result that arrives after the presenter is gone is
 * dropped.
 */
package tw.norratec.gulu.presenter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.auth.AuthApi;
import tw.norratec.gulu.api.auth.AuthApiService;
import tw.norratec.gulu.contract.presenter.ILoginPresenter;
import tw.norratec.gulu.contract.view.ILoginView;
import tw.norratec.gulu.model.postBody.AuthBody;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.GuluHelper;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.SharePrefsHelper;

import static android.app.Activity.RESULT_OK;

/**
 * Presenter for the login screen; one instance serves one fragment and its view.
 */
public class LoginPresenter implements ILoginPresenter {

    private static final String TAG = LogUtils.makeLogTag(LoginPresenter.class);

    /**
     * Static, so every presenter shares one CallbackManager; onActivityResult hands Facebook
     * results to it, and it passes them to the FBLoginCallback registered on LoginManager.
     */
    private static CallbackManager mCallbackManager = CallbackManager.Factory.create();
    private ILoginView mView;
    private ResourcesService mResourcesService;
    private AuthApi mApi;
    private AuthApiService mAuthApiService;
    private LoginManager mLoginManager;
    private Fragment mFragment;
    /**
     * Filled by the application component inside the constructor; FBLoginCallback and
     * saveAuthorization write through it, so it must be injected before any callback can fire.
     */
    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    /**
     * Builds the auth service and its API proxy from the fragment's context, then injects
     * dependencies, then registers the Facebook callback, so mSharePrefsHelper is set before a
     * Facebook result can use it.
     */
    public LoginPresenter(Fragment fragment, ILoginView view) {
        this.mResourcesService = ResourcesService.getInstance(fragment.getContext());
        this.mFragment = fragment;
        this.mView = view;
        this.mAuthApiService = new AuthApiService(fragment.getContext());
        this.mApi = mAuthApiService.create(AuthApi.class);
        this.mLoginManager = LoginManager.getInstance();
        ((GuluApplication)fragment.getContext().getApplicationContext()).getApplicationComponent().inject(this);
        registerCallback();
    }

    @Override
    public void loginWithFacebook() {
        // Starts the Facebook flow from the fragment; its result only reaches FBLoginCallback once
        // the fragment forwards onActivityResult here.
        mLoginManager.logInWithReadPermissions(mFragment, Arrays.asList(Configs.FB_LOGIN_PERMISSIONS));
    }

    private void registerCallback() {
        mLoginManager.registerCallback(mCallbackManager, new FBLoginCallback(this));
    }

    /**
     * Shows a wait dialog, then sends the Facebook token to the server; the reply goes to
     * GuluLoginCallback like the other two login paths.
     */
    private void loginFb (AuthBody loginBody) {
        mView.showProgressDialog(mResourcesService.getString(R.string.please_wait));

        Call<DataResponse<Map<String, String>>> call = mApi.loginFb(loginBody);
        mAuthApiService.login(call, new GuluLoginCallback(this));
    }

    /**
     * Same flow as loginFb, but posts to the Line endpoint.
     */
    private void loginLine (AuthBody authBody) {
        mView.showProgressDialog(mResourcesService.getString(R.string.please_wait));

        Call<DataResponse<Map<String, String>>> call = mApi.loginLine(authBody);
        mAuthApiService.login(call, new GuluLoginCallback(this));
    }

    /**
     * Same flow as loginFb, with a different progress message and the Account Kit endpoint.
     */
    private void loginAccountKit(AuthBody authBody) {
        mView.showProgressDialog(mResourcesService.getString(R.string.processing));

        Call<DataResponse<Map<String, String>>> call = mApi.loginAccountKit(authBody);
        mAuthApiService.login(call, new GuluLoginCallback(this));
    }

    /**
     * Hands control to GuluHelper, which answers through LoginSuccessHandlerCallback to decide
     * where the user goes next.
     */
    private void performGuluLoginComplete() {
        GuluHelper.getInstance(mFragment.getContext()).loginSuccessHandler(new LoginSuccessHandlerCallback(this));
    }

    /**
     * Copies the two values the server returned under the GULU_AUTHORIZATION and GULU_IDENTITY
     * keys into shared preferences under the same keys.
     */
    private void saveAuthorization(Map<String, String> response) {
        mSharePrefsHelper.put(Configs.GULU_AUTHORIZATION, response.get(Configs.GULU_AUTHORIZATION));
        mSharePrefsHelper.put(Configs.GULU_IDENTITY, response.get(Configs.GULU_IDENTITY));
    }

    /**
     * Receives the server's login reply for all three providers.
     */
    private static class GuluLoginCallback implements CallBack<Map<String, String>> {
        private WeakReference<LoginPresenter> mPresenter;
        public GuluLoginCallback(LoginPresenter presenter) {
            mPresenter = new WeakReference<LoginPresenter>(presenter);
        }
        @Override
        public void onSuccess(@Nullable Map<String, String> response) {
            LoginPresenter presenter = mPresenter.get();
            if (presenter != null) {
                // When a body is returned, both credentials are written before the completion
                // handler runs, so it starts with them already stored.
                if (response != null) {
                    presenter.saveAuthorization(response);
                }
                presenter.performGuluLoginComplete();
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            LoginPresenter presenter = mPresenter.get();
            if (presenter != null) {
                // The service's unauthorized flag picks the message: an unauthorized result gets
                // the unauthorized text, and any other failure gets the generic cannot-login text.
                if (presenter.mAuthApiService.isUnAuthorized()) {
                    presenter.mView.showErrorDialog(presenter.mResourcesService.getString(R.string.unauthorized_error));
                } else {
                    presenter.mView.showErrorDialog(presenter.mResourcesService.getString(R.string.cannot_login_msg));
                }
            }
        }
    }

    private void handleLineLogin(Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        AuthBody authBody;
        // Only a SUCCESS code sends anything to the server; any other code leaves the screen
        // without a dialog or message.
        switch (result.getResponseCode()) {
            case SUCCESS:
                // For example, with now = 5,000,000 ms and a lifetime of 3,600,000 ms, the expiry
                // sent is 5,000 + 3,600 = 8,600 s.
                authBody = new AuthBody(result.getLineCredential().getAccessToken().getAccessToken(),
                        // The token's lifetime is turned into an epoch time in seconds, as
                        // Facebook's expiry is sent.
                        System.currentTimeMillis() / 1000L + result.getLineCredential().getAccessToken().getExpiresInMillis() / 1000L);
                loginLine(authBody);
                break;
        }
    }

    private void handlePhoneLogin(Intent data) {
        // Reads the result the Account Kit screen put under the account_kit_log_in_result extra.
        AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");

        AuthBody authBody;
        // An error shows its type's message. A cancelled login does nothing. A success without an
        // access token shows the unauthorized message.
        if (loginResult.getError() != null) {
            mView.showErrorDialog(loginResult.getError().getErrorType().getMessage());
        } else if (!loginResult.wasCancelled()) {
            if (loginResult.getAccessToken() != null) {
                // The expiry is sent in seconds, as lastRefresh + TWO_MONTH_IN_SECS, the cap of
                // the Facebook path.
                authBody = new AuthBody(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getLastRefresh().getTime()/ 1000 + Configs.TWO_MONTH_IN_SECS);
                loginAccountKit(authBody);
            } else {
                mView.showErrorDialog(mResourcesService.getString(R.string.unauthorized_error));
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code: Facebook's login code goes to the CallbackManager, 5555 goes to
        // the Line handler and 3333 to the Account Kit handler, the latter two only when the
        // result is RESULT_OK.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            // do callback handle for LoginWithFacebook
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 5555) {
            // handle LoginWithLine
            if (resultCode == RESULT_OK) {
                handleLineLogin(data);
            }
        } else if(requestCode == 3333) {
            // handle LoginWithAccountKit
            if (resultCode == RESULT_OK) {
                handlePhoneLogin(data);
            }
        }
    }

    /**
     * Turns a Facebook login result into a server login, storing the token and its expiry in
     * preferences first.
     */
    private static class FBLoginCallback implements FacebookCallback<LoginResult> {

        private WeakReference<LoginPresenter> mPresenter;

        public FBLoginCallback(LoginPresenter presenter) {
            mPresenter = new WeakReference<LoginPresenter>(presenter);
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            LoginPresenter presenter = mPresenter.get();
            if (presenter != null) {
                AuthBody authBody;
                // Both times are reduced to seconds so they can be compared with the
                // TWO_MONTH_IN_SECS cap.
                long expiredTime = loginResult.getAccessToken().getExpires().getTime() / 1000;
                long lastRefresh = loginResult.getAccessToken().getLastRefresh().getTime() / 1000;
                // The expiry sent and stored is the lesser of the real expiry and lastRefresh +
                // TWO_MONTH_IN_SECS; e.g. with lastRefresh = 1,000 s, a real expiry beyond 1,000 +
                // TWO_MONTH_IN_SECS is replaced by that sum, while an earlier one is kept as it
                // is.
                if (expiredTime > lastRefresh + Configs.TWO_MONTH_IN_SECS) {
                    // set expiredTime = lastRefresh + 2 months
                    authBody = new AuthBody(loginResult.getAccessToken().getToken(), lastRefresh + Configs.TWO_MONTH_IN_SECS);
                    // store token for future use
                    presenter.mSharePrefsHelper.put("user_fb_access_token", loginResult.getAccessToken().getToken());
                    presenter.mSharePrefsHelper.put("user_fb_access_token_expire", lastRefresh + Configs.TWO_MONTH_IN_SECS);
                } else {
                    // set expiredTime = current expiredTime
                    authBody = new AuthBody(loginResult.getAccessToken().getToken(), expiredTime);
                    presenter.mSharePrefsHelper.put("user_fb_access_token", loginResult.getAccessToken().getToken());
                    presenter.mSharePrefsHelper.put("user_fb_access_token_expire", expiredTime);
                }

                presenter.loginFb(authBody);
            }
        }

        @Override
        public void onCancel() {
            // A cancelled Facebook login is only logged; the view shows nothing.
            LogUtils.LOGE("facebook", "cancelled ");
        }

        @Override
        public void onError(FacebookException error) {
            LoginPresenter presenter = mPresenter.get();
            if (presenter != null) {
                presenter.mView.showErrorDialog("Facebook connection failure");
            }
        }
    }

    /**
     * Receives GuluHelper's verdict after the login credentials are stored.
     */
    private static class LoginSuccessHandlerCallback implements GuluHelper.LoginSuccessHandlerListener {

        private WeakReference<LoginPresenter> mPresenter;

        public LoginSuccessHandlerCallback(LoginPresenter presenter) {
            mPresenter = new WeakReference<LoginPresenter>(presenter);
        }

        @Override
        public void onComplete(boolean isProfileComplete) {
            LoginPresenter presenter = mPresenter.get();
            if (presenter != null) {
                // A complete profile opens the main activity; otherwise the profile detail screen
                // opens, always with false passed to it.
                if (isProfileComplete) {
                    presenter.mView.showMainActivity();
                } else {
                    presenter.mView.showProfileDetail(isProfileComplete);
                }
            }
        }

        @Override
        public void onUnAuthorizeLogout() {
            LoginPresenter presenter = mPresenter.get();
            if (presenter != null) {
                presenter.mView.showErrorDialog(presenter.mResourcesService.getString(R.string.unauthorized_error));
            }
        }
    }
}
