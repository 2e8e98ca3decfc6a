/*
 * Runs the startup sequence behind an IInitialView: fetch misc settings, maybe show an
 * announcement, enforce or offer an app update, refresh the cached meta data, then resolve login.
 * start and reloadData both show progress and call loadMisc. MiscCallback records the check time
 * and goes through checkAnnouncement. It then either stops at showUpdateNecessary, or starts
 * loadMeta and reaches validateLoggedIn, after the optional update dialog if one is shown.
 * validateLoggedIn uses stored credentials, logs in with a Facebook access token through the auth
 * API, or routes to the tutorial or login screen. The callbacks hold the presenter weakly, and
 * each failure callback shows a reload button while the view is present.
 */
package tw.norratec.gulu.presenter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.facebook.AccessToken;

import java.lang.ref.WeakReference;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.auth.AuthApi;
import tw.norratec.gulu.api.auth.AuthApiService;
import tw.norratec.gulu.api.meta.MetaApi;
import tw.norratec.gulu.api.meta.MetaApiService;
import tw.norratec.gulu.api.misc.MiscApi;
import tw.norratec.gulu.api.misc.MiscApiService;
import tw.norratec.gulu.contract.presenter.IInitialPresenter;
import tw.norratec.gulu.contract.view.IInitialView;
import tw.norratec.gulu.io.CategoryDBManager;
import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.io.PriceRangeDBManager;
import tw.norratec.gulu.io.RadiusDBManager;
import tw.norratec.gulu.model.Announcement;
import tw.norratec.gulu.model.MetaResult;
import tw.norratec.gulu.model.MiscResult;
import tw.norratec.gulu.model.postBody.AuthBody;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.GuluHelper;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.SharePrefsHelper;
import tw.norratec.gulu.util.UiUtils;

public class InitialPresenter implements IInitialPresenter {
    private static final String TAG = LogUtils.makeLogTag(InitialPresenter.class);

    private MetaApiService mMetaApiService;
    private MiscApiService mMiscApiService;
    private AuthApiService mAuthApiService;
    private MetaApi mMetaApi;
    private MiscApi mMiscApi;
    private AuthApi mAuthApi;
    /**
     * Held weakly, and replaced by an empty reference in destroy, so callbacks that arrive later
     * see isViewPresent return false and leave the view alone.
     */
    private WeakReference<IInitialView> mView;
    private ResourcesService mResourcesService;
    /**
     * Held strongly and used for package info in getAppVersion and for GuluHelper in
     * performGuluLoginComplete.
     */
    private Activity mActivity;

    /**
     * These five fields are filled by the application component at the end of the constructor,
     * before any callback can read them.
     */
    @Inject
    public PlacesDBManager mPlacesDBManager;
    @Inject
    public RadiusDBManager mRadiusDBManager;
    @Inject
    public CategoryDBManager mCategoryDBManager;
    @Inject
    public PriceRangeDBManager mPriceRangeDBManager;
    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    public InitialPresenter(Activity activity, IInitialView view) {
        mView = new WeakReference<>(view);
        mActivity = activity;
        mMetaApiService = new MetaApiService(activity);
        mMetaApi = mMetaApiService.create(MetaApi.class);
        mMiscApiService = new MiscApiService(activity);
        mMiscApi = mMiscApiService.create(MiscApi.class);
        mAuthApiService = new AuthApiService(activity);
        mAuthApi = mAuthApiService.create(AuthApi.class);
        mResourcesService = ResourcesService.getInstance(activity);
        ((GuluApplication) activity.getApplication()).getApplicationComponent().inject(this);
    }

    @Override
    public void start() {
        if(isViewPresent()) {
            mView.get().showProgress();
        }
        loadMisc();
    }

    @Override
    public void reloadData() {
        // Same steps as start, so a retry after any failure restarts the whole sequence from the
        // misc request.
        if(isViewPresent()) {
            mView.get().showProgress();
        }
        loadMisc();
    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }

    @Override
    public void destroy() {
        mAuthApiService.cancelAllRequests();
        mMetaApiService.cancelAllRequests();
        mMiscApiService.cancelAllRequests();
        // Requests are cancelled first; afterwards every isViewPresent check fails, so any late
        // callback only updates storage.
        mView = new WeakReference<>(null);
    }

    /**
     * Three routes: stored credentials go straight to post-login handling, a Facebook access token
     * triggers a server login, and otherwise the tutorial is shown first if it has not been
     * viewed, then the login screen.
     */
    public void validateLoggedIn() {
        if(!isLoggedIn()) {
            if (AccessToken.getCurrentAccessToken() != null) {
                AuthBody authBody;
                // The Facebook Date values are converted from milliseconds to whole seconds before
                // they are compared.
                long expiredTime = AccessToken.getCurrentAccessToken().getExpires().getTime() / 1000L;
                long lastRefresh = AccessToken.getCurrentAccessToken().getLastRefresh().getTime() / 1000L;
                // The expiry sent is capped at lastRefresh plus TWO_MONTH_IN_SECS. Example: with
                // lastRefresh at 1000 and an expiry of 1000 plus twice that constant, 1000 plus
                // the constant is sent; an earlier expiry is sent unchanged.
                if (expiredTime > Configs.TWO_MONTH_IN_SECS + lastRefresh) {
                    authBody = new AuthBody(AccessToken.getCurrentAccessToken().getToken(), Configs.TWO_MONTH_IN_SECS + lastRefresh);
                    // The token and the chosen expiry are also stored under literal keys, so the
                    // stored value matches the one sent to the server.
                    mSharePrefsHelper.put("user_fb_access_token", AccessToken.getCurrentAccessToken().getToken());
                    mSharePrefsHelper.put("user_fb_access_token_expire", Configs.TWO_MONTH_IN_SECS + lastRefresh);
                } else {
                    authBody = new AuthBody(AccessToken.getCurrentAccessToken().getToken(), expiredTime);
                    mSharePrefsHelper.put("user_fb_access_token", AccessToken.getCurrentAccessToken().getToken());
                    mSharePrefsHelper.put("user_fb_access_token_expire", expiredTime);
                }
                loginFb(authBody);
            } else {
                // When the view is gone neither branch reaches a screen, because the else branch
                // also checks isViewPresent.
                if (!mSharePrefsHelper.get(Configs.TUTORIALS_VIEWED, false) && isViewPresent()) {
                    mView.get().showTutorial();
                } else {
                    if (isViewPresent()) mView.get().showLoginActivity();
                }
            }
        } else {
            performGuluLoginComplete();
        }
    }

    private void loginFb(AuthBody loginBody) {
        Call<DataResponse<Map<String, String>>> call = mAuthApi.loginFb(loginBody);
        mAuthApiService.login(call, new GuluLoginCallback(this));
    }

    private boolean isLoggedIn() {
        // Both the authorization and identity values must be non-empty; a missing entry reads as
        // "" and counts as logged out.
        return !mSharePrefsHelper.get(Configs.GULU_AUTHORIZATION, "").isEmpty()
                && !mSharePrefsHelper.get(Configs.GULU_IDENTITY, "").isEmpty();
    }

    private void loadMeta(String metaVersion) {
        Call<DataResponse<MetaResult>> call = mMetaApi.getMeta();
        mMetaApiService.loadMeta(call, new MetaCallback(this, metaVersion));
    }

    private void loadMisc() {
        Call<DataResponse<MiscResult>> call = mMiscApi.getMisc();
        mMiscApiService.loadMisc(call, new MiscCallback(this));
    }

    /**
     * Each table is cleared and then refilled, so local meta mirrors only the latest response.
     */
    private void saveMetaInLocal(MetaResult response) {
        mPlacesDBManager.deleteAllItems();
        mPlacesDBManager.insertItems(response.getCities());
        mRadiusDBManager.deleteAllItems();
        mRadiusDBManager.insertItems(response.getRadius());
        mCategoryDBManager.deleteAllItems();
        mCategoryDBManager.insertItems(response.getCategories());
        mPriceRangeDBManager.deleteAllItems();
        mPriceRangeDBManager.insertItems(response.getPriceRanges());
    }

    private void saveAuthorization(Map<String, String> response) {
        // The response map is read with the same keys the preferences use, which is what
        // isLoggedIn later checks.
        mSharePrefsHelper.put(Configs.GULU_AUTHORIZATION, response.get(Configs.GULU_AUTHORIZATION));
        mSharePrefsHelper.put(Configs.GULU_IDENTITY, response.get(Configs.GULU_IDENTITY));
    }

    private void performGuluLoginComplete() {
        // Hands post-login work to GuluHelper; LoginSuccessHandlerCallback then picks the next
        // screen.
        GuluHelper.getInstance(mActivity).loginSuccessHandler(new LoginSuccessHandlerCallback(this));
    }

    /**
     * versionName is parsed as a float, e.g. "1.5" becomes 1.5f, so it can be compared with the
     * misc response's version numbers.
     */
    private float getAppVersion() {
        PackageManager manager = mActivity.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Float.valueOf(info.versionName);
    }

    /**
     * An announcement is shown when nothing has been stored yet or the stored update time is
     * older. Example: stored "100" against 150 shows it, and stored "150" against 150 skips it; a
     * null announcement completes at once.
     */
    private void checkAnnouncement(Announcement announcement, OnAnnouncementListener listener) {
        if(announcement != null) {
            String lastUpdateTime = mSharePrefsHelper.get(Configs.ANNOUNCEMENT_UPDATED_AT, "");
            if(mSharePrefsHelper.get(Configs.ANNOUNCEMENT_UPDATED_AT, "").isEmpty()) {
                processToShowAnnouncement(announcement, listener);
                return;
            }

            // The stored text is parsed to a number, so the comparison is numeric and not lexical.
            if(new Long(lastUpdateTime) < announcement.getUpdateAt()) {
                processToShowAnnouncement(announcement, listener);
            } else {
                listener.onComplete();
            }
        } else {
            listener.onComplete();
        }
    }

    private void processToShowAnnouncement(Announcement announcement, OnAnnouncementListener listener) {
        // The time is saved before the dialog appears, so each announcement update is shown once,
        // even if the dialog is never dismissed.
        mSharePrefsHelper.put(Configs.ANNOUNCEMENT_UPDATED_AT, String.valueOf(announcement.getUpdateAt()));
        if(isViewPresent())
        mView.get().showAnnouncementDialog(
                announcement.getTitle(),
                announcement.getMessage(),
                announcement.getLink(),
                new UiUtils.OnDialogDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Startup continues only after the user dismisses the dialog.
                        listener.onComplete();
                    }
                });
    }

    private static class LoginSuccessHandlerCallback implements GuluHelper.LoginSuccessHandlerListener {
        private WeakReference<InitialPresenter> mPresenter;

        public LoginSuccessHandlerCallback(InitialPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onComplete(boolean isProfileComplete) {
            InitialPresenter presenter = mPresenter.get();
            if(presenter != null) {
                if(presenter.isViewPresent()) {
                    // A complete profile goes to the tutorial if it has not been viewed, otherwise
                    // to the main screen; an incomplete profile opens the profile detail.
                    if(isProfileComplete) {
                        if (!presenter.mSharePrefsHelper.get(Configs.TUTORIALS_VIEWED, false)) {
                            presenter.mView.get().showTutorial();
                        } else {
                            presenter.mView.get().showMainActivity();
                        }
                    } else {
                        presenter.mView.get().showProfileDetail(isProfileComplete);
                    }
                }
            }
        }

        @Override
        public void onUnAuthorizeLogout() {
            InitialPresenter presenter = mPresenter.get();
            if(presenter != null) {
                if(presenter.isViewPresent()) presenter.mView.get().showLoginActivity();
            }
        }
    }

    private static class GuluLoginCallback implements CallBack<Map<String, String>> {
        private WeakReference<InitialPresenter> mPresenter;

        public GuluLoginCallback(InitialPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable Map<String, String> response) {
            InitialPresenter presenter = mPresenter.get();
            if(presenter != null) {
                // Credentials are saved first, so isLoggedIn holds by the time post-login handling
                // runs.
                presenter.saveAuthorization(response);
                presenter.performGuluLoginComplete();
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            InitialPresenter presenter = mPresenter.get();
            if(presenter != null && presenter.isViewPresent()) {
                presenter.mView.get().showReloadButton(presenter.mResourcesService.getString(R.string.reload));
            }
        }
    }

    private static class MetaCallback implements CallBack<MetaResult> {
        private WeakReference<InitialPresenter> mPresenter;
        /**
         * Version taken from the misc response; it is recorded only after the meta tables have
         * been refreshed.
         */
        private String mMetaVersion;

        public MetaCallback(InitialPresenter presenter, String metaVersion) {
            mPresenter = new WeakReference<>(presenter);
            mMetaVersion = metaVersion;
        }

        @Override
        public void onSuccess(@Nullable MetaResult response) {
            InitialPresenter presenter = mPresenter.get();
            if(presenter != null) {
                presenter.saveMetaInLocal(response);
                // Written after saveMetaInLocal, so the stored version is only updated once its
                // data has been saved.
                presenter.mSharePrefsHelper.put(Configs.META_VERSION, mMetaVersion);
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            InitialPresenter presenter = mPresenter.get();
            if(presenter != null && presenter.isViewPresent()) {
                presenter.mView.get().showReloadButton(presenter.mResourcesService.getString(R.string.reload));
            }
        }
    }

    private static class MiscCallback implements CallBack<MiscResult> {
        private WeakReference<InitialPresenter> mPresenter;

        public MiscCallback(InitialPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable final MiscResult response) {
            final InitialPresenter presenter = mPresenter.get();
            if(presenter != null) {
                // The current time in whole seconds since the epoch, stored as text.
                Long tsLong = System.currentTimeMillis()/1000;
                String timeStamp = tsLong.toString();
                presenter.mSharePrefsHelper.put(Configs.MISC_CHECKED_AT, timeStamp);
                Announcement announcement = response.getAnnouncement();
                presenter.checkAnnouncement(announcement, new OnAnnouncementListener() {
                    @Override
                    public void onComplete() {
                        float currentAppVersion = presenter.getAppVersion();
                        // If a minimum version is present and this build is older, startup stops
                        // at the blocking update message, with no meta load and no login.
                        if(response.getMinAppVersion().isPresent() && (currentAppVersion < response.getMinAppVersion().get())) {
                            if(presenter.isViewPresent()) presenter.mView.get().showUpdateNecessary(presenter.mResourcesService.getString(R.string.require_update_msg));
                        } else {
                            // The meta request is started but not waited for; login continues at
                            // once.
                            presenter.loadMeta(response.getMetaVersion());
                            // A newer optional version shows a dialog first and continues to login
                            // when it is dismissed; with no view present, login continues
                            // directly.
                            if (currentAppVersion < response.getAppVersion() && presenter.isViewPresent()) {
                                presenter.mView.get().showUpdateAppDialog(
                                        presenter.mResourcesService.getString(R.string.new_version_available),
                                        presenter.mResourcesService.getString(R.string.new_version_msg),
                                        new UiUtils.OnDialogDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                presenter.validateLoggedIn();
                                            }
                                        });
                            } else {
                                presenter.validateLoggedIn();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            InitialPresenter presenter = mPresenter.get();
            if(presenter != null && presenter.isViewPresent()) {
                presenter.mView.get().showReloadButton(presenter.mResourcesService.getString(R.string.reload));
            }
        }
    }

    /**
     * Continuation called once the announcement step is finished, whether or not anything was
     * shown.
     */
    private interface OnAnnouncementListener {
        void onComplete();
    }
}
