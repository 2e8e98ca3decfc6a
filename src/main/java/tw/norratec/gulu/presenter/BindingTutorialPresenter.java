/*
 * Drives a tutorial screen that shows the binding controls for one social account, chosen by the
 * mode given at construction, and binds that account to the backend. start reads the stored status
 * for that mode's account and shows either its bind button or its other button, hiding the
 * controls of the other accounts; APP mode hides everything. Facebook binding starts with bindFb's
 * SDK login, LINE binding starts from a LINE login result, and both of these arrive through
 * onActivityResult; Instagram binds from a supplied token. Every bind goes through AuthApiService
 * to BindCallback, which uses the mode to decide which status to store as BINDED and which buttons
 * to swap.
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
import tw.norratec.gulu.contract.presenter.IBindingTutorialPresenter;
import tw.norratec.gulu.contract.view.IBindingTutorialView;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.model.postBody.AuthBody;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.SharePrefsHelper;

public class BindingTutorialPresenter implements IBindingTutorialPresenter {

    /**
     * Set by the inject call at the end of the constructor and null before it.
     */
    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    private AuthApi mApi;
    private AuthApiService mAuthApiService;
    private Fragment mFragment;
    private CallbackManager mCallbackManager = CallbackManager.Factory.create();
    private LoginManager mLoginManager;
    private ResourcesService mResourcesService;

    /**
     * Fixed at construction; start reads it to pick the controls to show, and BindCallback reads
     * it to pick the status to mark.
     */
    @Mode
    private int mMode;
    private WeakReference<IBindingTutorialView> mView;

    /**
     * Mode values: each one selects which account's controls start shows and which status
     * BindCallback marks BINDED.
     */
    public static final int APP = 0;
    public static final int INSTAGRAM = 1;
    public static final int LINE = 2;
    public static final int FACEBOOK = 3;

    public @interface Mode {}

    public BindingTutorialPresenter(Fragment fragment, IBindingTutorialView view, @Mode int mode) {
        mAuthApiService = new AuthApiService(fragment.getContext());
        mResourcesService = ResourcesService.getInstance(fragment.getContext());
        mApi = mAuthApiService.create(AuthApi.class);
        mView = new WeakReference<>(view);
        mMode = mode;
        mFragment = fragment;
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
        if(isViewPresent()) {
            // A mode outside the four constants reaches default and leaves the view untouched.
            switch (mMode) {
                // APP mode binds nothing on this screen, so every account control is hidden.
                case APP:
                    // Hide All
                    mView.get().hideFbBindingButton();
                    mView.get().hideFbMessageButton();
                    mView.get().hideIgBindingButton();
                    mView.get().hideIgButton();
                    mView.get().hideLineBindingButton();
                    mView.get().hideLineOpenButton();
                    break;
                case INSTAGRAM:
                    // A missing key defaults to NONE; a stored string that is not a BindingStatus
                    // constant name makes valueOf throw IllegalArgumentException.
                    String igBindingStatus = mSharePrefsHelper.get(Configs.IG_BINDING_STATUS, "NONE");

                    // Hide
                    mView.get().hideFbBindingButton();
                    mView.get().hideFbMessageButton();
                    mView.get().hideLineBindingButton();
                    mView.get().hideLineOpenButton();

                    // NONE and REBIND both offer the bind button; BINDED hides it and shows the
                    // Instagram button instead, and a status with no case here leaves both buttons
                    // as they were.
                    switch (User.BindingStatus.valueOf(igBindingStatus)) {
                        case NONE:
                        case REBIND:
                            mView.get().showIgBindingButton();
                            mView.get().hideIgButton();
                            break;
                        case BINDED:
                            mView.get().hideIgBindingButton();
                            mView.get().showIgButton();
                            break;
                    }
                    break;
                case LINE:
                    String lineBindingStatus = mSharePrefsHelper.get(Configs.LINE_BINDING_STATUS, "NONE");

                    // Hide All
                    mView.get().hideFbBindingButton();
                    mView.get().hideFbMessageButton();
                    mView.get().hideIgBindingButton();
                    mView.get().hideIgButton();

                    // Same rule as for Instagram, using the LINE bind and open buttons.
                    switch (User.BindingStatus.valueOf(lineBindingStatus)) {
                        case NONE:
                        case REBIND:
                            mView.get().showLineBindingButton();
                            mView.get().hideLineOpenButton();
                            break;
                        case BINDED:
                            mView.get().hideLineBindingButton();
                            mView.get().showLineOpenButton();
                            break;
                    }
                    break;
                case FACEBOOK:
                    String fbBindingStatus = mSharePrefsHelper.get(Configs.FB_BINDING_STATUS, "NONE");

                    // Hide All
                    mView.get().hideIgBindingButton();
                    mView.get().hideIgButton();
                    mView.get().hideLineBindingButton();
                    mView.get().hideLineOpenButton();

                    // Same rule again, using the Facebook bind and message buttons.
                    switch (User.BindingStatus.valueOf(fbBindingStatus)) {
                        case NONE:
                        case REBIND:
                            mView.get().showFbBindingButton();
                            mView.get().hideFbMessageButton();
                            break;
                        case BINDED:
                            mView.get().hideFbBindingButton();
                            mView.get().showFbMessageButton();
                            break;
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void reloadData() {
    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }

    /**
     * Releases nothing; requests already sent still reach BindCallback, which holds the presenter
     * only weakly.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void bindFb() {
        // Starts the SDK login from the fragment; the bind request follows in
        // FBLoginCallback.onSuccess once the result has been forwarded through onActivityResult.
        mLoginManager.logInWithReadPermissions(mFragment, Arrays.asList("user_friends"));
    }

    @Override
    public void bindIg(String accessToken) {
        if(isViewPresent()) {
            mView.get().showProgressDialog(mResourcesService.getString(R.string.binding));
        }
        // The token is sent as it is, with no expiry; the request goes out even when no view
        // exists to show the dialog.
        AuthBody body = new AuthBody(accessToken);
        Call<StatusResponse> call = mApi.bindIg(body);
        mAuthApiService.bind(call, new BindCallback(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment must forward its results here; only the Facebook login request code is
        // handed to the CallbackManager, which then calls FBLoginCallback.
        if(requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        else if(requestCode == 5555) {
            // Results under request code 5555 are read as LINE login results; other codes are
            // ignored.
            handleLineLogin(data);
        }
    }

    private void handleLineLogin(Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        // Only SUCCESS binds; errors and cancels return without telling the view.
        switch (result.getResponseCode()) {
            case SUCCESS:
                // The token's lifetime is turned into an epoch time in seconds, as on the Facebook
                // path.
                AuthBody body = new AuthBody(result.getLineCredential().getAccessToken().getAccessToken(),
                                             System.currentTimeMillis() / 1000L + result.getLineCredential().getAccessToken().getExpiresInMillis() / 1000L);
                // For example, 5,000,500 ms now and an expires-in of 3,600,000 ms give 5,000 +
                // 3,600 = 8,600 seconds, each part truncated before the sum.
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

    private void bindLine(AuthBody body) {
        if(isViewPresent()) {
            mView.get().showProgressDialog(mResourcesService.getString(R.string.please_wait));
        }
        // No account is recorded with the request; BindCallback works out what was bound from
        // mMode alone.
        Call<StatusResponse> call = mApi.bindLine(body);
        mAuthApiService.bind(call, new BindCallback(this));
    }

    private void bindFacebook(AuthBody body) {
        if(isViewPresent()) {
            mView.get().showProgressDialog(mResourcesService.getString(R.string.binding));
        }
        Call<StatusResponse> call = mApi.bindFb(body);
        mAuthApiService.bind(call, new BindCallback(this));
    }

    /**
     * Handles every bind response from this presenter: success stores BINDED for the mode's
     * account and swaps its buttons, while failure shows a fixed error.
     */
    private static class BindCallback implements CallBack<String> {
        private WeakReference<BindingTutorialPresenter> mPresenter;

        public BindCallback(BindingTutorialPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable String response) {
            BindingTutorialPresenter presenter = mPresenter.get();
            // When the presenter or its view is gone, the result is dropped and the stored status
            // stays unchanged.
            if(presenter != null && presenter.isViewPresent()) {
                IBindingTutorialView view = presenter.mView.get();

                String socialMedia = "";
                // The account to mark comes from the mode fixed at construction, not from the
                // request that succeeded.
                switch (presenter.mMode) {
                    case INSTAGRAM:
                        presenter.mSharePrefsHelper.put(Configs.IG_BINDING_STATUS, User.BindingStatus.BINDED.name());
                        view.hideIgBindingButton();
                        view.showIgButton();
                        socialMedia = "Instagram";
                        break;
                    case LINE:
                        presenter.mSharePrefsHelper.put(Configs.LINE_BINDING_STATUS, User.BindingStatus.BINDED.name());
                        view.hideLineBindingButton();
                        view.showLineOpenButton();
                        socialMedia = "Line";
                        break;
                    case FACEBOOK:
                        presenter.mSharePrefsHelper.put(Configs.FB_BINDING_STATUS, User.BindingStatus.BINDED.name());
                        view.hideFbBindingButton();
                        view.showFbMessageButton();
                        socialMedia = "Facebook";
                        break;
                }
                // The account name set in the switch is inserted into the social_bind_success
                // string.
                view.showSuccess(presenter.mResourcesService.getString(R.string.bind_success),
                                 presenter.mResourcesService.getString(R.string.social_bind_success, socialMedia));
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            BindingTutorialPresenter presenter = mPresenter.get();
            if(presenter != null && presenter.isViewPresent()) {
                IBindingTutorialView view = presenter.mView.get();
                // The server's message is not used; the title and text are fixed strings.
                view.showError(presenter.mResourcesService.getString(R.string.bind_fail), presenter.mResourcesService.getString(R.string.bind_fail_msg));
            }
        }
    }


    /**
     * Turns a successful Facebook login into a bind request, first caching the token and its
     * capped expiry in preferences.
     */
    private static class FBLoginCallback implements FacebookCallback<LoginResult> {
        private WeakReference<BindingTutorialPresenter> mPresenter;

        public FBLoginCallback(BindingTutorialPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            BindingTutorialPresenter presenter = mPresenter.get();
            // Only the presenter is checked; bindFacebook handles a missing view itself, so the
            // token is cached and sent even when no view exists.
            if(presenter != null) {

                AuthBody body;
                // Date milliseconds are cut to whole epoch seconds by integer division.
                long expiredTime = loginResult.getAccessToken().getExpires().getTime() / 1000;
                long lastRefresh = loginResult.getAccessToken().getLastRefresh().getTime() / 1000;

                // For example, with lastRefresh 1,000 and an expiry of 1,000 + TWO_MONTH_IN_SECS +
                // 50, the capped value 1,000 + TWO_MONTH_IN_SECS is both sent and stored; an
                // expiry at or below that bound passes through unchanged.
                if(expiredTime > (lastRefresh + Configs.TWO_MONTH_IN_SECS)) { // Cap the expiry at two months after the last refresh
                    body = new AuthBody(loginResult.getAccessToken().getToken(), lastRefresh + Configs.TWO_MONTH_IN_SECS);
                    // Update Local Data
                    presenter.mSharePrefsHelper.put("user_fb_access_token", loginResult.getAccessToken().getToken());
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
         * A cancelled login ends silently and leaves the buttons as they were.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            BindingTutorialPresenter presenter = mPresenter.get();
            if(presenter != null && presenter.isViewPresent()) {
                IBindingTutorialView view = presenter.mView.get();
                // The title is fixed; the message text is the SDK error's localized message.
                view.showError(presenter.mResourcesService.getString(R.string.error_occurred), error.getLocalizedMessage());
            }
        }
    }
}
