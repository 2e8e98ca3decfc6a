/*
 * Runs the app's session and reference-data startup as one process-wide instance.
 * loginSuccessHandler checks whether the Facebook or LINE token is more than a day old, refreshes
 * it, sends the new token to the auth API, and then loads the user profile. loadMisc fetches misc
 * settings at most every half day and checks the minimum app version; when the server reports a
 * newer meta version, it downloads meta and replaces the local city, radius, category and
 * price-range tables. Each async result lands in a static nested callback that holds the helper
 * and the listener weakly and does nothing if either was collected. An unauthorized response or a
 * failed refresh ends in logOut.
 */
package tw.norratec.gulu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.api.auth.AuthApi;
import tw.norratec.gulu.api.auth.AuthApiService;
import tw.norratec.gulu.api.me.MeApi;
import tw.norratec.gulu.api.me.MeApiService;
import tw.norratec.gulu.api.meta.MetaApi;
import tw.norratec.gulu.api.meta.MetaApiService;
import tw.norratec.gulu.api.misc.MiscApi;
import tw.norratec.gulu.api.misc.MiscApiService;
import tw.norratec.gulu.io.CategoryDBManager;
import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.io.PriceRangeDBManager;
import tw.norratec.gulu.io.RadiusDBManager;
import tw.norratec.gulu.model.MetaResult;
import tw.norratec.gulu.model.MiscResult;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.model.postBody.AuthBody;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.LoginActivity;

public class GuluHelper {
    private static final String TAG = LogUtils.makeLogTag(GuluHelper.class);

    /**
     * Created lazily by getInstance from the application context, so the instance never holds an
     * Activity.
     */
    private static GuluHelper sInstance;

    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    @Inject
    public CategoryDBManager mCategoryDBManager;

    @Inject
    public PlacesDBManager mPlacesDBManager;

    @Inject
    public PriceRangeDBManager mPriceRangeDBManager;

    @Inject
    public RadiusDBManager mRadiusDBManager;

    private AuthApiService mAuthApiService;
    private AuthApi mApi;
    private MeApiService mMeApiService;
    private MeApi mMeApi;
    private MetaApiService mMetaApiService;
    private MetaApi mMetaApi;
    private MiscApiService mMiscApiService;
    private MiscApi mMiscApi;
    /**
     * Always the application context, because the private constructor is reached only through
     * getInstance.
     */
    private Context mContext;
    private LineApiClient mLineApiClient;

    /**
     * Holds the listener from the most recent loginSuccessHandler call. loadProfile and
     * postAccessToken read this field when they run, so a later login call redirects the profile
     * result of a refresh that is still pending.
     */
    private LoginSuccessHandlerListener mLoginSuccessHandlerListener;

    /**
     * Synchronized so that two threads cannot each create an instance. Whatever context is passed,
     * only its application context is kept.
     */
    public static synchronized GuluHelper getInstance(Context context){
        if (sInstance == null){
            sInstance = new GuluHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private GuluHelper(Context context){
        mContext = context;
        mAuthApiService = new AuthApiService(context);
        mApi = mAuthApiService.create(AuthApi.class);
        mMeApiService = new MeApiService(context);
        mMeApi = mMeApiService.create(MeApi.class);
        mMetaApiService = new MetaApiService(context);
        mMetaApi = mMetaApiService.create(MetaApi.class);
        mMiscApiService = new MiscApiService(context);
        mMiscApi = mMiscApiService.create(MiscApi.class);
        mLineApiClient = new LineApiClientBuilder(context,
                ResourcesService.getInstance(context).getString(R.string.line_channel_id)).build();

        ((GuluApplication) context.getApplicationContext()).getApplicationComponent().inject(this);
    }

    /**
     * Picks exactly one path. If neither token is due, it loads the profile. Otherwise a due
     * Facebook refresh wins when a Facebook token exists, then a due LINE refresh when the LINE
     * client holds a token. Anything else just loads the profile. For example, if only Facebook is
     * due but the user has no Facebook token, the profile loads without any refresh.
     */
    public void loginSuccessHandler(LoginSuccessHandlerListener listener){
        mLoginSuccessHandlerListener = listener;

        boolean shouldRefreshFacebookAccessToken = false;
        boolean shouldRefreshLineAccessToken = false;

        // Epoch seconds; both staleness checks compare in seconds.
        long nowTime = System.currentTimeMillis() / 1000L;

        // An empty stored time means the token was never refreshed, so a refresh is due. A
        // non-numeric stored value makes new Long throw NumberFormatException.
        if (mSharePrefsHelper.get(Configs.FB_LAST_REFRESH_TIME, "").isEmpty()) {
            shouldRefreshFacebookAccessToken = true;
        } else {
            long fbLastRefreshTime =
                    new Long(mSharePrefsHelper.get(Configs.FB_LAST_REFRESH_TIME, "")) / 1000L;
            if (nowTime - fbLastRefreshTime > Configs.DAY_IN_SECS) {
                shouldRefreshFacebookAccessToken = true;
            }
        }

        if (mSharePrefsHelper.get(Configs.LINE_LAST_REFRESH_TIME, "").isEmpty()) {
            shouldRefreshLineAccessToken = true;
        } else {
            // The LINE time is written by RefreshTokenTask already in seconds, so it is not scaled
            // as the Facebook time is.
            long lineLastRefreshTime =
                    new Long(mSharePrefsHelper.get(Configs.LINE_LAST_REFRESH_TIME, ""));
            if (nowTime - lineLastRefreshTime > Configs.DAY_IN_SECS) {
                shouldRefreshLineAccessToken = true;
            }
        }

        // Branch order matters: the Facebook check comes before the LINE check, so at most one
        // refresh starts per call.
        if (!shouldRefreshFacebookAccessToken && !shouldRefreshLineAccessToken) {
            // token already be refreshed or not bind token
            loadProfile();
        } else if (AccessToken.getCurrentAccessToken() != null && shouldRefreshFacebookAccessToken) {
            // facebook user
            refreshFacebookAccessToken();
        } else if (mLineApiClient.getCurrentAccessToken().isSuccess() && shouldRefreshLineAccessToken) {
            // line user
            refreshLineAccessToken();
        } else {
            loadProfile();
        }
    }

    /**
     * The result goes to ProfileCallback with whichever listener is current at the time of the
     * call.
     */
    private void loadProfile() {
        Call<DataResponse<User>> call = mMeApi.getMe();
        mMeApiService.loadProfile(call, new ProfileCallback(this, mLoginSuccessHandlerListener));
    }

    /**
     * The version to store is carried into MetaCallback, so META_VERSION changes only after the
     * tables have been replaced successfully.
     */
    private void loadMeta(OnMiscMetaUpdateListener listener, String metaVersion) {
        Call<DataResponse<MetaResult>> call = mMetaApi.getMeta();
        mMetaApiService.loadMeta(call, new MetaCallback(this, listener, metaVersion));
    }

    /**
     * Fetches when no check time is stored, or when at least HALF_DAY_IN_SECS have passed since
     * the stored check time. Otherwise it returns without calling the listener at all. For
     * example, a check time 100 seconds old means no request and no callback.
     */
    public void loadMisc(OnMiscMetaUpdateListener onMiscMetaUpdateListener){
        if (mSharePrefsHelper.get(Configs.MISC_CHECKED_AT, "").isEmpty()) {
            Call<DataResponse<MiscResult>> call = mMiscApi.getMisc();
            mMiscApiService.loadMisc(call, new MiscCallback(this, onMiscMetaUpdateListener));
        } else {
            long checkedAt = new Long(mSharePrefsHelper.get(Configs.MISC_CHECKED_AT, ""));
            long nowTime = System.currentTimeMillis() / 1000L;
            if ((nowTime - checkedAt) >= Configs.HALF_DAY_IN_SECS) {
                Call<DataResponse<MiscResult>> call = mMiscApi.getMisc();
                mMiscApiService.loadMisc(call, new MiscCallback(this, onMiscMetaUpdateListener));
            }
        }
    }

    /**
     * Each table is emptied before it is refilled, so rows the server no longer sends do not
     * survive.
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

    /**
     * Compares versions as integers. For example, stored "3" against server "4" loads meta, while
     * stored "4" against server "4" does nothing. An empty stored value always loads. A
     * non-integer string on either side throws NumberFormatException.
     */
    private void validateToLoadMeta(MiscResult miscResult, OnMiscMetaUpdateListener listener) {
        String metaVersion = mSharePrefsHelper.get(Configs.META_VERSION, "");
        if (metaVersion.isEmpty()){
            loadMeta(listener, miscResult.getMetaVersion());
        }else {
            int metaVersionInt = Integer.valueOf(metaVersion);
            if (metaVersionInt < Integer.valueOf(miscResult.getMetaVersion())) {
                loadMeta(listener, miscResult.getMetaVersion());
            }
        }
        // The version is stored once meta has loaded, so the same version is not loaded again.
    }

    /**
     * Parses versionName as a float, so a name such as 1.5 gives 1.5f. A name that is not a plain
     * decimal makes Float.valueOf throw.
     */
    public float getAppVersion(){
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Float.valueOf(info.versionName);
    }

    /**
     * Registers the push endpoint with platform code 0. No callback is passed, so the caller never
     * learns the outcome.
     */
    public void postMeDevice(String endpointArn) {
        Map<String, Object> params = new HashMap<>();
        params.put("arn", endpointArn);
        params.put("platform", 0);

        Call<StatusResponse> call = mMeApi.postMeDevices(params);
        mMeApiService.postMeDevice(call);
    }

    /**
     * Clears the stored authorization and identity first, then signs out of LINE, Facebook and
     * Account Kit, clears the push endpoint and unsets the analytics user id.
     */
    public void logOut() {
        mSharePrefsHelper.deleteSavedData(Configs.GULU_AUTHORIZATION);
        mSharePrefsHelper.deleteSavedData(Configs.GULU_IDENTITY);

        // Line logout runs on a background thread
        new LogOutThread(mLineApiClient).start();

        LoginManager.getInstance().logOut();
        AccountKit.logOut();

        SNSHelper.getInstance(mContext).clearEndPoint();

        FirebaseHelper.setUserId(mContext, null);
    }

    /**
     * Same as logOut(), then replaces the activity with LoginActivity.
     */
    public void logOut(Activity activity) {
        logOut();

        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Differs from logOut(Activity) only by the is_unauthorized_logout extra, which lets
     * LoginActivity tell a forced logout apart.
     */
    public void unauthorizedLogout(Activity activity){
        logOut();

        Intent intent = new Intent();
        intent.putExtra("is_unauthorized_logout", true);
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }


    private void refreshFacebookAccessToken(){
        // sInstance is this same singleton; the callback holds it weakly.
        AccessToken.refreshCurrentAccessTokenAsync(new FacebookAccessTokenRefreshCallback(
                mLoginSuccessHandlerListener, sInstance));
    }

    private void refreshLineAccessToken(){
        new RefreshTokenTask(sInstance, mLoginSuccessHandlerListener).execute();
    }

    /**
     * params maps a provider key ("facebook" or "line") to its token and expiry. A successful
     * patch leads on to loadProfile.
     */
    private void postAccessToken(Map<String, AuthBody> params){
        Call<StatusResponse> call = mApi.patchAuth(params);
        mAuthApiService.patchToken(call,
                new PatchAuthCallback(mLoginSuccessHandlerListener, sInstance));
    }

    /**
     * Stores the profile-derived flags that other screens read from preferences, then reports
     * whether the profile is complete.
     */
    private static class ProfileCallback implements CallBack<User>{

        private WeakReference<GuluHelper> mGuluHelper;
        private WeakReference<LoginSuccessHandlerListener> mListener;

        public ProfileCallback(GuluHelper helper, LoginSuccessHandlerListener listener){
            mGuluHelper = new WeakReference<>(helper);
            mListener = new WeakReference<>(listener);
        }

        @Override
        public void onSuccess(@Nullable User response) {
            GuluHelper helper = mGuluHelper.get();
            LoginSuccessHandlerListener listener = mListener.get();
            if (helper != null && listener != null) {
                // Each binding status is looked up by provider key in the map from
                // getBindingStatus; a key missing from the response yields whatever get returns
                // for an absent entry.
                helper.mSharePrefsHelper.put(Configs.GULU_ME_ID, response.getId());
                helper.mSharePrefsHelper.put(Configs.FB_BINDING_STATUS,
                        response.getBindingStatus().get("facebook"));
                helper.mSharePrefsHelper.put(Configs.IG_BINDING_STATUS,
                        response.getBindingStatus().get("instagram"));
                helper.mSharePrefsHelper.put(Configs.LINE_BINDING_STATUS,
                        response.getBindingStatus().get("line"));
                helper.mSharePrefsHelper.put(Configs.IS_BLOGGER, response.isBlogger());

                // Crashlytics user info is set only when Fabric has been initialized.
                if (Fabric.isInitialized()) {
                    Crashlytics.setUserName(response.getName());
                    Crashlytics.setUserIdentifier(response.getId());
                }

                FirebaseHelper.setUserId(helper.mContext, response.getId());

                listener.onComplete(response.isProfileComplete());
            }
        }

        /**
         * Only an unauthorized failure logs out and notifies the listener. Any other failure
         * leaves the listener uncalled.
         */
        @Override
        public void onFailure(@Nullable String message) {
            GuluHelper helper = mGuluHelper.get();
            LoginSuccessHandlerListener listener = mListener.get();
            if (helper != null && listener != null) {
                if (helper.mMeApiService.isUnauthorized()) {
                    helper.logOut();
                    listener.onUnAuthorizeLogout();
                }
            }
        }
    }

    /**
     * Records the check time, enforces the minimum app version and, when the app is new enough,
     * hands off to the meta check.
     */
    private static class MiscCallback implements CallBack<MiscResult>{
        private WeakReference<GuluHelper> mGuluHelper;
        private WeakReference<OnMiscMetaUpdateListener> mOnMiscUpdateListener;

        private MiscCallback(GuluHelper helper, OnMiscMetaUpdateListener listener) {
            mGuluHelper = new WeakReference<>(helper);
            mOnMiscUpdateListener = new WeakReference<>(listener);
        }

        @Override
        public void onSuccess(@Nullable MiscResult response) {
            GuluHelper guluHelper = mGuluHelper.get();
            OnMiscMetaUpdateListener listener = mOnMiscUpdateListener.get();
            if (guluHelper != null && listener != null) {
                // The check time in seconds, as InitialPresenter records it.
                guluHelper.mSharePrefsHelper.put(Configs.MISC_CHECKED_AT, String.valueOf(System.currentTimeMillis() / 1000L));

                float currentAppVersion = guluHelper.getAppVersion();
                // getMinAppVersion is optional. When it is absent, the app always proceeds. For
                // example, with a minimum of 2.0 and a current version of 1.5, the update prompt
                // fires and meta is not checked.
                if (response.getMinAppVersion().isPresent() &&
                        currentAppVersion < response.getMinAppVersion().get()) {
                    listener.onAppUpdateNecessary();
                } else {
                    // onMiscComplete fires before the meta check, so onMetaComplete may follow
                    // later on the same listener.
                    listener.onMiscComplete(response);
                    guluHelper.validateToLoadMeta(response, listener);
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            OnMiscMetaUpdateListener listener = mOnMiscUpdateListener.get();
            if (listener != null) {
                listener.onError(message);
            }
        }
    }

    /**
     * If the meta load fails, META_VERSION keeps its old value and the next loadMisc after the
     * half-day window tries again.
     */
    private static class MetaCallback implements CallBack<MetaResult>{
        private WeakReference<GuluHelper> mGuluHelper;
        private WeakReference<OnMiscMetaUpdateListener> mOnMiscMetaUpdateListener;
        private String mMetaVersion;

        private MetaCallback(GuluHelper guluHelper, OnMiscMetaUpdateListener listener,
                             String metaVersion){
            mGuluHelper = new WeakReference<>(guluHelper);
            mOnMiscMetaUpdateListener = new WeakReference<>(listener);
            mMetaVersion = metaVersion;
        }

        @Override
        public void onSuccess(@Nullable MetaResult response) {
            GuluHelper guluHelper = mGuluHelper.get();
            OnMiscMetaUpdateListener listener = mOnMiscMetaUpdateListener.get();
            if (guluHelper != null && listener != null) {
                guluHelper.saveMetaInLocal(response);
                // Stored as InitialPresenter stores it.
                guluHelper.mSharePrefsHelper.put(Configs.META_VERSION, mMetaVersion);
                listener.onMetaComplete(response);
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            OnMiscMetaUpdateListener listener = mOnMiscMetaUpdateListener.get();
            if (listener != null) {
                listener.onError(message);
            }
        }
    }

    /**
     * Runs the LINE logout on its own thread so it stays off the caller's thread. It skips the
     * logout if the client has been collected.
     */
    private static class LogOutThread extends Thread {

        private WeakReference<LineApiClient> mLineApiClient;

        public LogOutThread(LineApiClient lineApiClient){
            mLineApiClient = new WeakReference<>(lineApiClient);
        }

        @Override
        public void run() {
            LineApiClient lineApiClient = mLineApiClient.get();
            if (lineApiClient != null) {
                lineApiClient.logout();
            }
        }
    }

    /**
     * Receives the result of patching a refreshed token to the server. On success it continues to
     * loadProfile.
     */
    private static class PatchAuthCallback implements CallBack<String>{

        private WeakReference<LoginSuccessHandlerListener> mListener;
        private WeakReference<GuluHelper> mGuluHelper;

        public PatchAuthCallback(LoginSuccessHandlerListener listener, GuluHelper helper){
            mListener = new WeakReference<>(listener);
            mGuluHelper = new WeakReference<>(helper);
        }

        @Override
        public void onSuccess(@Nullable String response) {
            LogUtils.LOGE(TAG, "Patch Auth Success");
            LoginSuccessHandlerListener listener = mListener.get();
            GuluHelper helper = mGuluHelper.get();
            if (listener != null && helper != null) {
                helper.loadProfile();
            }
        }

        /**
         * As in ProfileCallback, only an unauthorized failure logs out; other failures leave the
         * listener uncalled.
         */
        @Override
        public void onFailure(@Nullable String message) {
            LoginSuccessHandlerListener listener = mListener.get();

            if (mGuluHelper.get() != null &&
                    mGuluHelper.get().mAuthApiService.isUnAuthorized() && listener != null) {
                mGuluHelper.get().logOut();
                listener.onUnAuthorizeLogout();
            }
        }
    }

    /**
     * doInBackground runs the LINE token refresh off the main thread, and onPostExecute routes the
     * result on the main thread.
     */
    private static class RefreshTokenTask extends AsyncTask<Object, Object, LineApiResponse<LineAccessToken>> {

        private WeakReference<GuluHelper> mGuluHelper;
        private WeakReference<LoginSuccessHandlerListener> mListener;

        public RefreshTokenTask(GuluHelper helper, LoginSuccessHandlerListener listener){
            mGuluHelper = new WeakReference<>(helper);
            mListener = new WeakReference<>(listener);
        }

        @Override
        protected LineApiResponse<LineAccessToken> doInBackground(Object[] objects) {
            GuluHelper helper = mGuluHelper.get();
            if (helper != null) {
                return helper.mLineApiClient.refreshAccessToken();
            }
            // When the helper is gone, null is returned. onPostExecute then finds the helper gone
            // too and does nothing.
            return null;
        }

        @Override
        protected void onPostExecute(LineApiResponse<LineAccessToken> lineAccessTokenLineApiResponse) {
            super.onPostExecute(lineAccessTokenLineApiResponse);

            GuluHelper helper = mGuluHelper.get();
            LoginSuccessHandlerListener listener = mListener.get();
            if (helper != null && listener != null) {
                // Every code other than SUCCESS and NETWORK_ERROR logs the user out.
                switch (lineAccessTokenLineApiResponse.getResponseCode()) {
                    case SUCCESS:
                        // store Access Token

                        // Seconds since the epoch: the refresh time, and the expiry sent as on the
                        // Facebook path.
                        long nowTime = System.currentTimeMillis() / 1000L;
                        // The expiry is in seconds. For example, with nowTime 1000 and
                        // expiresInMillis 3,600,000, the expiry sent is 1000 + 3600 = 4600.
                        AuthBody authBody = new AuthBody(
                                lineAccessTokenLineApiResponse.getResponseData().getAccessToken(),
                                nowTime + lineAccessTokenLineApiResponse.getResponseData().getExpiresInMillis() / 1000L);
                        // Despite its name, this holds the refresh time in seconds, which is what
                        // loginSuccessHandler later compares against.
                        String expires = String.valueOf(nowTime);

                        Map<String, AuthBody> params = new HashMap<>();
                        params.put("line", authBody);

                        helper.mSharePrefsHelper.put(Configs.LINE_LAST_REFRESH_TIME, expires);
                        helper.postAccessToken(params);
                        break;
                    case NETWORK_ERROR:
                        // Transient failure; keep the session and retry on a later login.
                        helper.loadProfile();
                        break;
                    default:
                        // need to re-login
                        helper.logOut();
                        listener.onUnAuthorizeLogout();
                }

            }
        }
    }

    /**
     * Stores the refreshed Facebook token with an expiry capped at two months after the last
     * refresh, records the refresh time, and sends the token to the server.
     */
    private static class FacebookAccessTokenRefreshCallback implements AccessToken.AccessTokenRefreshCallback{

        private WeakReference<LoginSuccessHandlerListener> mListener;
        private WeakReference<GuluHelper> mGuluHelper;

        public FacebookAccessTokenRefreshCallback(LoginSuccessHandlerListener listener, GuluHelper helper){
            mListener = new WeakReference<>(listener);
            mGuluHelper = new WeakReference<>(helper);
        }

        @Override
        public void OnTokenRefreshed(AccessToken accessToken) {
            LogUtils.LOGE(TAG, "OnTokenRefreshed");
            LoginSuccessHandlerListener listener = mListener.get();
            GuluHelper helper = mGuluHelper.get();
            if (listener != null && helper != null) {
                AuthBody authBody;

                long expiredTime = accessToken.getExpires().getTime() / 1000L;
                long lastRefresh = accessToken.getLastRefresh().getTime() / 1000L;

                // The expiry sent is min(expiredTime, lastRefresh + TWO_MONTH_IN_SECS). For
                // example, with lastRefresh 100 and an expiry 50 seconds beyond 100 +
                // TWO_MONTH_IN_SECS, the stored and sent expiry is 100 + TWO_MONTH_IN_SECS.
                if (expiredTime > (lastRefresh + Configs.TWO_MONTH_IN_SECS)) {
                    authBody = new AuthBody(accessToken.getToken(),
                            lastRefresh + Configs.TWO_MONTH_IN_SECS);
                    helper.mSharePrefsHelper.put("user_fb_access_token", accessToken.getToken());
                    helper.mSharePrefsHelper.put("user_fb_access_token_expire",
                            lastRefresh + Configs.TWO_MONTH_IN_SECS);
                } else {
                    authBody = new AuthBody(accessToken.getToken(),
                            expiredTime);
                    helper.mSharePrefsHelper.put("user_fb_access_token", accessToken.getToken());
                    helper.mSharePrefsHelper.put("user_fb_access_token_expire",
                            expiredTime);
                }

                Map<String, AuthBody> params = new HashMap<>();
                params.put("facebook", authBody);
                // The refresh time, stored in milliseconds; loginSuccessHandler divides by 1000
                // before comparing.
                String expires = String.valueOf(accessToken.getLastRefresh().getTime());
                helper.mSharePrefsHelper.put(Configs.FB_LAST_REFRESH_TIME, expires);
                helper.postAccessToken(params);
            }
        }

        /**
         * Any refresh failure forces a logout, whatever its cause. The error is logged even when
         * the helper or the listener has been collected.
         */
        @Override
        public void OnTokenRefreshFailed(FacebookException exception) {
            LoginSuccessHandlerListener listener = mListener.get();
            GuluHelper helper = mGuluHelper.get();
            if (listener != null && helper != null) {
                helper.logOut();
                listener.onUnAuthorizeLogout();
            }
            LogUtils.LOGE(TAG, exception.getLocalizedMessage());
        }
    }

    /**
     * onComplete receives the profile-complete flag. onUnAuthorizeLogout is called after logOut()
     * has already cleared the session.
     */
    public interface LoginSuccessHandlerListener{
        void onComplete(boolean isProfileComplete);
        void onUnAuthorizeLogout();
    }

    public interface OnMiscMetaUpdateListener {
        void onAppUpdateNecessary();

        void onLoadMisc();

        void onLoadMeta();

        void onMiscComplete(MiscResult response);

        void onMetaComplete(MetaResult response);

        void onError(String message);
    }
}
