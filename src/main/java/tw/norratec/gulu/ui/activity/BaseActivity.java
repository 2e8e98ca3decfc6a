/*
 * Base for the app's activities that host React Native and handle runtime permissions. onCreate
 * registers the activity on the EventService bus and then calls the onCreateWithReactNative hook,
 * and onDestroy unregisters it. Resume, pause and destroy are forwarded to the application's
 * ReactInstanceManager, and pause and resume start and stop the application's transition timer;
 * coming back while wasInBackground is set reloads misc data with this activity as listener.
 * Permission results are first passed to any pending React Native listener and then handled by
 * request code: 9999 location, 1212 camera, 1313 storage.
 */
package tw.norratec.gulu.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.event.GPSEnableEvent;
import tw.norratec.gulu.event.LocationPermissionGrantEvent;
import tw.norratec.gulu.event.SettingUpdateEvent;
import tw.norratec.gulu.model.MetaResult;
import tw.norratec.gulu.model.MiscResult;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.GuluHelper;
import tw.norratec.gulu.util.LocationManager;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.UiUtils;

public abstract class BaseActivity extends AppCompatActivity implements
        DefaultHardwareBackBtnHandler,
        GuluHelper.OnMiscMetaUpdateListener,
        PermissionAwareActivity {


    /**
     * Callback for requestReadPermission; only one listener is kept, and a later request replaces
     * the earlier one.
     */
    public interface OnGrantReadExternalStorageListener {
        void onReadExternalStorageGranted();
        void onReadExternalStorageDenied();
    }
    private OnGrantReadExternalStorageListener mOnGrantReadExternalStorageListener;
    /**
     * Title saved by requestLocatePermission and shown in the settings dialog after a permanent
     * location denial.
     */
    private String mLocateRequestTitle;
    /**
     * Listener from a React Native permission request; it is cleared after its first result so it
     * is called once.
     */
    private PermissionListener mRNPermissionListener;

    /**
     * Reached through GuluHelper's listener: opens InitialActivity and finishes this activity.
     */
    @Override
    public void onAppUpdateNecessary() {
        Intent intent = new Intent();
        intent.setClass(this, InitialActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onMiscComplete(MiscResult miscResult) {

    }

    @Override
    public void onMetaComplete(MetaResult metaResult) {

    }

    @Override
    public void onLoadMeta() {

    }

    @Override
    public void onLoadMisc() {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the subclass hook lets events posted during onCreateWithReactNative
        // reach this activity.
        EventService.getInstance().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

        }
        onCreateWithReactNative(savedInstanceState);
    }

    /**
     * Subclass hook run at the end of onCreate, after event registration; CreateActivity sets its
     * layout here.
     */
    protected void onCreateWithReactNative(@Nullable Bundle savedInstanceState) {

    }

    @Nullable
    public ReactContext getReactContext() {
        // getCurrentReactContext gives null while the React context has not been created yet.
        return getReactInstanceManager().getCurrentReactContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getReactInstanceManager() != null) {
            getReactInstanceManager().onHostResume(this, this);
        }
        // wasInBackground is read before stopActivityTransitionTimer runs; when set, misc data is
        // reloaded with this activity as listener, which may end in onAppUpdateNecessary.
        GuluApplication app = (GuluApplication) getApplication();
        if (app.wasInBackground) {
            LogUtils.LOGE("BaseActivity", "back to the foreground");
            GuluHelper.getInstance(this).loadMisc(this);
        }
        app.stopActivityTransitionTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getReactInstanceManager() != null) {
            getReactInstanceManager().onHostPause(this);
        }
        ((GuluApplication) this.getApplication()).startActivityTransitionTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getReactInstanceManager() != null) {
            getReactInstanceManager().onHostDestroy(this);
        }
        // Unregistering stops a destroyed activity from receiving bus events; the timer is stopped
        // too, since no resume will follow.
        EventService.getInstance().unregister(this);
        ((GuluApplication) getApplication()).stopActivityTransitionTimer();
    }

    public void requestLocatePermission(String locationRequestTitle) {
        // Stored before the request because the denial branch for code 9999 reads it when the
        // result arrives.
        this.mLocateRequestTitle = locationRequestTitle;
        ActivityCompat.requestPermissions(this,
                Configs.LOCATE_PERMISSIONS_CONTACT,
                9999);
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this,
                Configs.CAMERA_PERMISSIONS,
                1212);
    }

    public void requestReadPermission(OnGrantReadExternalStorageListener onGrantReadExternalStorageListener) {
        ActivityCompat.requestPermissions(this,
                Configs.READ_EXTERNAL_STORAGE_PERMISSIONS,
                1313);
        // Results arrive asynchronously in onRequestPermissionsResult, so the listener is in place
        // before they are read.
        mOnGrantReadExternalStorageListener = onGrantReadExternalStorageListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A pending React Native listener receives every result whatever its code, and the
        // code-based handling below still runs afterwards.
        if (mRNPermissionListener != null) {
            mRNPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mRNPermissionListener = null;
        }

        // Empty arrays, as when a request is cancelled, skip all handling. Only grantResults[0] is
        // checked, so in a request for several permissions the first one decides the branch.
        if (grantResults.length > 0 && permissions.length > 0) {
            switch (requestCode) {
                case 9999: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        EventService.getInstance().post(new LocationPermissionGrantEvent());
                    } else {
                        // After a denial, shouldShowRequestPermissionRationale returning false
                        // means the user chose not to be asked again, so only the settings dialog
                        // is offered; a plain denial does nothing here.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showLocationDialog();
                        }
                    }
                    break;
                }
                case 1212: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        dispatchTakePictureIntent();
                    } else {
                        // Permanent denial offers the settings dialog; a plain denial closes the
                        // activity.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.CAMERA)) {
                            showCameraDialog();
                        } else {
                            finish();
                        }
                    }
                    break;
                }
                case 1313: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Uses the listener stored by requestReadPermission, which is gone if the
                        // activity was recreated meanwhile.
                        if (mOnGrantReadExternalStorageListener != null) {
                            mOnGrantReadExternalStorageListener.onReadExternalStorageGranted();
                        }
                    } else {
                        // Permanent denial shows the dialog, whose negative button reports the
                        // denial; a plain denial goes straight to the listener.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showStorageDialog();
                        } else if (mOnGrantReadExternalStorageListener != null) {
                            mOnGrantReadExternalStorageListener.onReadExternalStorageDenied();
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 posts SettingUpdateEvent, 1515 re-reads whether the location provider is enabled
        // and posts that as GPSEnableEvent, and 1414 does nothing.
        switch(requestCode) {
            case 1111: {
                EventService.getInstance().post(new SettingUpdateEvent());
                break;
            }
            case 1515: {
                boolean isGpsEnable = LocationManager.getInstance(this).isProviderEnabled();
                EventService.getInstance().post(new GPSEnableEvent(isGpsEnable));
                break;
            }
            case 1414:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                }
                break;
        }
    }

    private void showLocationDialog() {
        // The positive button opens the app's system settings page.
        UiUtils.locationRequestDialog(this, mLocateRequestTitle).getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                ActivityUtils.gotoGuluSystemSetting(BaseActivity.this);
            }
        }).show();
    }

    private void showCameraDialog() {
        UiUtils.cameraRequestDialog(this).getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                ActivityUtils.gotoGuluSystemSetting(BaseActivity.this);
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Closes the activity only when getFragments returns null, so a screen that opened
                // straight into the camera exits while one showing a fragment stays; outside
                // touches cannot dismiss the dialog.
                if (getSupportFragmentManager().getFragments() == null) {
                    finish();
                }
            }
        }).canceledOnTouchOutside(false).show();
    }

    private void showStorageDialog() {
        UiUtils.storageRequestDialog(this).getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                ActivityUtils.gotoGuluSystemSetting(BaseActivity.this);
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Declining reports the denial to the listener stored by requestReadPermission, if
                // any.
                if (mOnGrantReadExternalStorageListener != null) {
                    mOnGrantReadExternalStorageListener.onReadExternalStorageDenied();
                }
            }
        }).canceledOnTouchOutside(false).show();
    }

    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // Returns true only for SUCCESS; for a user-resolvable error it also shows Google's error
        // dialog, whose result would come back under code 2404, and returns false either way.
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which becomes
            // false.
            pm.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public void dispatchTakePictureIntent() {
        // Base version starts the camera with no output file, under code 8888; CreateActivity
        // overrides it.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, 8888);
    }

    /**
     * Called by React Native when JavaScript does not handle back; runs the normal back behaviour.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the React Native developer menu when a manager exists and consumes
        // the event.
        if (keyCode == KeyEvent.KEYCODE_MENU && getReactInstanceManager() != null) {
            getReactInstanceManager().showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public ReactInstanceManager getReactInstanceManager() {
        // Looked up through the application's ReactNativeHost on every call; nothing is cached
        // here.
        return ((GuluApplication)getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // The listener is kept for the next onRequestPermissionsResult and the code is passed
        // through unchanged, so a code equal to 9999, 1212 or 1313 also runs that branch.
        mRNPermissionListener = listener;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Walks fragments from last added to first and descends into the first BaseFragment that is
     * resumed, not hidden, visible to the user and not tagged by FragmentPagerAdapter
     * ("android:switcher:"), recursing into its child manager. The deepest match wins, or
     * activeFragment when none qualifies; with A then B both qualifying, B is returned, or B's
     * qualifying child if it has one.
     */
    protected Fragment getActiveFragment(Fragment activeFragment, FragmentManager fragmentManager) {
        List<Fragment> fragmentList;
        if ((fragmentList = fragmentManager.getFragments()) != null) {
            for (int i=fragmentList.size()-1; i>=0; i--) {
                Fragment fragment = fragmentList.get(i);
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if ((baseFragment.getTag() == null || !baseFragment.getTag().contains("android:switcher:")) && baseFragment.isResumed() && !baseFragment.isHidden() && baseFragment.getUserVisibleHint()) {
                        return getActiveFragment(baseFragment, baseFragment.getChildFragmentManager());
                    }
                }
            }
        }
        return activeFragment;
    }

    @Nullable
    public BaseFragment getActiveFragment() {
        // Searching from the support manager with null as the fallback makes the result null when
        // no fragment qualifies.
        return (BaseFragment) getActiveFragment(null, getSupportFragmentManager());
    }
}
