/*
 * Drives the profile-settings screen. start fills the public-account and notification switches
 * from shared preferences, shows the app version, and then asks the server for its settings so the
 * stored values can be refreshed. A switch change is written to preferences at once and sent to
 * the server through putSetting. Replies come back through two static callback classes that reach
 * the presenter only through a weak reference, and the view is held weakly too. The isProcessing
 * flag is shared by the load path and both callbacks, which ties pending loads to later puts.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;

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
import tw.norratec.gulu.api.settings.SettingApi;
import tw.norratec.gulu.api.settings.SettingApiService;
import tw.norratec.gulu.contract.presenter.IProfileSettingPresenter;
import tw.norratec.gulu.contract.view.IProfileSettingView;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.GuluHelper;
import tw.norratec.gulu.util.SharePrefsHelper;

public class ProfileSettingPresenter implements IProfileSettingPresenter {

    /**
     * Assigned by the application component's inject call at the end of the constructor, so it is
     * set before start or any switch method reads it.
     */
    @Inject
    public SharePrefsHelper mSharePrefsHelper;
    private Context mContext;
    /**
     * Weak, so the presenter does not keep a finished view alive; get() can return null at any
     * time, which is why most view calls check isViewPresent first.
     */
    private WeakReference<IProfileSettingView> mView;
    private SettingApiService mService;
    private SettingApi mApi;
    private ResourcesService mResourcesService;
    /**
     * Only loadSetting sets this. Both of its callbacks and putSetting's success callback clear it.
     * While it is true, both putSetting and loadSetting do nothing.
     */
    private boolean isProcessing = false;

    /**
     * Key and value of the latest putSetting call. PutSettingCallback reads them back on success,
     * so if a newer put overwrites them before an older reply arrives, the callback stores the
     * newest pair.
     */
    private String currentPutKey;
    private boolean currentPutValue;


    /**
     * The service builds the API proxy here, and the final inject call must finish before any
     * method that reads mSharePrefsHelper runs.
     */
    public ProfileSettingPresenter(Context context, IProfileSettingView view){
        this.mContext = context;
        this.mResourcesService = ResourcesService.getInstance(context);
        this.mService = new SettingApiService(context);
        this.mApi = mService.create(SettingApi.class);
        this.mView = new WeakReference<>(view);

        ((GuluApplication) context.getApplicationContext()).getApplicationComponent().inject(this);
    }

    @Override
    public void start() {
        // Read before the view check because the system-level permission is the default when no
        // RECEIVE_NOTIFICATIONS preference is stored; with notifications blocked by the system and
        // nothing stored, the switch shows off.
        boolean settingNotification = isSystemOpenNotification();
        if(isViewPresent()) {
            mView.get().updatePublicSwitch(mSharePrefsHelper.get(Configs.PUBLIC_ACCOUNT, true));
            mView.get().updateNotificationSwitch(mSharePrefsHelper.get(Configs.RECEIVE_NOTIFICATIONS, settingNotification));
            mView.get().showCurrentVersion(mResourcesService.getString(
                    R.string.current_version,
                    GuluHelper.getInstance(mContext).getAppVersion()
            ));
        }
        // Runs even when the view is gone; its result only updates preferences, so the switches
        // set above keep the old stored values until the next start.
        loadSetting();
    }

    @Override
    public void reloadData() {

    }

    @Override
    public boolean isViewPresent(){
        return this.mView.get() != null;
    }

    @Override
    public void destroy(){
        // Asks the service to cancel its outstanding requests; the callbacks still check for a
        // collected presenter through their weak references.
        this.mService.cancelAllRequests();
    }

    @Override
    public void switchPublic(boolean isChecked) {
        putSetting(Configs.PUBLIC_ACCOUNT, isChecked);
    }

    @Override
    public void switchNotification(boolean isChecked) {
        // Turning notifications on while the system blocks them is not saved; the view is told the
        // switch disagrees with the system and is handed false. Turning off, or on with system
        // permission, goes through putSetting.
        if (isChecked && !isSystemOpenNotification()) {
            if (isChecked) {
                mView.get().notMatchWithSettingNotification(!isChecked);
            }
        } else {
            putSetting(Configs.RECEIVE_NOTIFICATIONS, isChecked);
        }
    }

    @Override
    public void checkNewNotificationIcon() {
        if(isViewPresent()) {
            // NEW_NOTIFICATION defaults to false, so the plain icon shows until the flag is set;
            // selectedNotification clears it again.
            if (mSharePrefsHelper.get(Configs.NEW_NOTIFICATION, false)) {
                mView.get().updateNotificationIcon(mResourcesService.getDrawable(R.drawable.ic_notification_new));
            } else {
                mView.get().updateNotificationIcon(mResourcesService.getDrawable(R.drawable.ic_notification));
            }
        }
    }

    @Override
    public void selectedNotification() {
        // Cleared before the list is shown, even with no view, so the next
        // checkNewNotificationIcon shows the plain icon.
        mSharePrefsHelper.put(Configs.NEW_NOTIFICATION, false);
        if(isViewPresent())
            mView.get().showNotifications();
    }


    /**
     * Reports the system-level per-app notification switch, which is separate from the app's own
     * RECEIVE_NOTIFICATIONS preference.
     */
    public boolean isSystemOpenNotification() {
        return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }



    /**
     * While a load is pending, the change is neither stored nor sent. Otherwise the preference
     * already holds the new value before the request, and it stays even on failure, since
     * onFailure changes nothing.
     */
    private void putSetting(String key, boolean isChecked) {
        if(!isProcessing) {
            /* 存入暫存 */
            currentPutKey = key;
            currentPutValue = isChecked;
            /* 設定資料 */
            Map<String, Boolean> params = new HashMap<>();
            // The request body has one entry keyed by the same Configs constant used for the
            // preference, for example the PUBLIC_ACCOUNT key mapped to true.
            params.put(key, isChecked);
            mSharePrefsHelper.put(key, isChecked);
            /* 打API */
            Call<StatusResponse> call = mApi.putSettings(params);
            mService.putSetting(call, new PutSettingCallback(ProfileSettingPresenter.this));
        }
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep the presenter
     * and its Context alive.
     */
    private static class PutSettingCallback implements CallBack<String>{

        private WeakReference<ProfileSettingPresenter> mPresenter;

        public PutSettingCallback(ProfileSettingPresenter presenter){
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable String v) {
            ProfileSettingPresenter presenter = mPresenter.get();
            if (presenter != null) {
                presenter.isProcessing = false;
                // Writes again the pair that putSetting already saved, taking it from the
                // presenter's fields rather than from this request.
                presenter.mSharePrefsHelper.put(presenter.currentPutKey, presenter.currentPutValue);
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
        }
    }


    /**
     * The flag is set after the call is handed to the service, and both SettingCallback paths
     * clear it.
     */
    private void loadSetting() {
        if(!isProcessing) {
            Call<DataResponse<Map<String, Boolean>>> call = mApi.getSettings();
            mService.loadSetting(call, new SettingCallback(ProfileSettingPresenter.this));
            isProcessing = true;
        }
    }

    private static class SettingCallback implements CallBack<Map<String ,Boolean>>{

        private WeakReference<ProfileSettingPresenter> mPresenter;

        public SettingCallback(ProfileSettingPresenter presenter){
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable Map<String, Boolean> settings) {
            ProfileSettingPresenter presenter = mPresenter.get();
            if (presenter != null) {
                presenter.isProcessing = false;
                // The server names receive_notifications and is_public map to
                // RECEIVE_NOTIFICATIONS and PUBLIC_ACCOUNT; the view shows them only when start
                // next reads preferences.
                presenter.mSharePrefsHelper.put(Configs.RECEIVE_NOTIFICATIONS, settings.get("receive_notifications").booleanValue());
                presenter.mSharePrefsHelper.put(Configs.PUBLIC_ACCOUNT, settings.get("is_public").booleanValue());
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            ProfileSettingPresenter presenter = mPresenter.get();
            if (presenter != null) {
                // Clearing the flag lets later puts and loads proceed; the stored preferences stay
                // as they were.
                presenter.isProcessing = false;
            }
        }
    }

}
