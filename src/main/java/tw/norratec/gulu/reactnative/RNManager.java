/*
 * A React Native native module, registered as "RNManager", that gives JS the app's constants and
 * stored preferences, shows native progress and message dialogs, and moves between native screens.
 * Most navigation methods post their work to the UI thread and branch on the type of the current
 * activity. MainActivity and RecommendActivity each expose an active fragment, which either opens
 * a new fragment through popTo or pops the back stack; InitialActivity is handled only in
 * startUse. All dialog methods share the mMaterialDialog field, so a success or error message
 * first closes the progress overlay and then takes its place.
 */
package tw.norratec.gulu.reactnative;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.jaredrummler.android.device.DeviceName;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.ui.activity.InitialActivity;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.activity.RecommendActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.BindingTutorialFragment;
import tw.norratec.gulu.ui.fragment.FollowingSuggestsFragment;
import tw.norratec.gulu.ui.fragment.PickCustomShopLocationFragment;
import tw.norratec.gulu.ui.fragment.PickShopFragment;
import tw.norratec.gulu.ui.fragment.RecommendShopResultFragment;
import tw.norratec.gulu.ui.fragment.reactnative.CollectionsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.DiscoveryFragment;
import tw.norratec.gulu.ui.fragment.reactnative.RecordsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.ui.fragment.reactnative.TutorialsFragment;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.GuluHelper;
import tw.norratec.gulu.util.LocationManager;
import tw.norratec.gulu.util.SharePrefsHelper;

/**
 * React Native Utils to communicate between Native and JS Codes.
 */
public class RNManager extends ReactContextBaseJavaModule {
  private static final String REACT_DIALOG_TAG = "react_dialog_tag";

  /**
   * Keys that getConstants exposes to JS; the identity and authorization keys are the same strings
   * that startUse uses as preference keys.
   */
  public static final String USER_AGENT = "userAgent";
  public static final String GULU_IDENTITY = Configs.GULU_IDENTITY;
  public static final String GULU_AUTHORIZATION = Configs.GULU_AUTHORIZATION;

  /**
   * Built once in the constructor and returned unchanged by every getConstants call.
   */
  private String userAgent;
  /**
   * Holds the dialog shown most recently, whether progress or message; each new show overwrites
   * the reference, and dismissProgressOverlay and showDialog act on whatever it holds.
   */
  private MaterialDialog mMaterialDialog;
  /**
   * Set by injectMembers during the constructor, so it is available before any JS call reaches
   * startUse or getConfig.
   */
  @Inject public SharePrefsHelper mSharePrefsHelper;

  /**
   * JS reaches this module as NativeModules.RNManager, so renaming this string breaks every JS
   * caller.
   */
  @Override
  public String getName() {
    return "RNManager";
  }

  /**
   * The application context must be a GuluApplication or the cast throws; injection runs before
   * createUserAgent, and getConstants reads the agent it builds.
   */
  public RNManager(Context context, ReactApplicationContext reactContext) {
    super(reactContext);
    ((GuluApplication) context.getApplicationContext())
        .getApplicationComponent()
        .inject(this);
    userAgent = createUserAgent(context);
  }

  /**
   * Builds "Gulu/<versionName> (Android <release>; <device name>)"; for example, version 2.3.1 on
   * Android 9 on a device named Pixel 3 gives "Gulu/2.3.1 (Android 9; Pixel 3)".
   */
  private String createUserAgent(Context context) {
    PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo = null;
    try {
      // Flag 0 asks only for basic package info, and versionName is the only field read from it.
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    String appVersion = packageInfo.versionName;
    String androidVersion = Build.VERSION.RELEASE;
    String deviceModel = DeviceName.getDeviceName();
    return "Gulu/" + appVersion + " (Android " + androidVersion + "; " + deviceModel + ")";
  }

  /**
   * React Native reads this map when it sets up the module, and JS sees each entry as a property
   * of it; the identity and authorization entries map each key name to itself.
   */
  @Nullable
  @Override
  public Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    constants.put(GULU_IDENTITY, Configs.GULU_IDENTITY);
    constants.put(GULU_AUTHORIZATION, Configs.GULU_AUTHORIZATION);
    constants.put(USER_AGENT, userAgent);
    return constants;
  }

  @ReactMethod
  public void startUse() {
    // get tutorials fragment
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        TutorialsFragment tutorialsFragment;
        // From InitialActivity the tutorials fragment is found by its class simple-name tag; any
        // other activity must be a MainActivity whose active fragment is a TutorialsFragment, or
        // the casts throw.
        if (getCurrentActivity() instanceof InitialActivity) {
          BaseActivity activity = (BaseActivity) getCurrentActivity();
          tutorialsFragment = (TutorialsFragment) activity.getSupportFragmentManager()
              .findFragmentByTag(TutorialsFragment.class.getSimpleName());
        } else {
          MainActivity activity = (MainActivity) getCurrentActivity();
          tutorialsFragment = (TutorialsFragment) activity.getActiveFragment();
        }

        // Logged in means the stored identity and the stored authorization are both non-empty; a
        // missing value falls back to "" and counts as logged out.
        boolean isLogin = !mSharePrefsHelper.get(Configs.GULU_IDENTITY, "").isEmpty() &&
            !mSharePrefsHelper.get(Configs.GULU_AUTHORIZATION, "").isEmpty();
        // The viewed flag is stored whatever the login state, before the fragment takes over.
        mSharePrefsHelper.put(Configs.TUTORIALS_VIEWED, true);
        tutorialsFragment.startUse(isLogin);
      }
    });
  }

  /**
   * Resolves the promise with whatever the preferences helper returns for key, passed straight
   * through to JS.
   */
  @ReactMethod
  public void getConfig(String key, Promise promise) {
    try {
      Object obj = mSharePrefsHelper.get(key);
      promise.resolve(obj);
    } catch (IllegalViewOperationException e) {
      promise.reject("No correspond config for key", e);
    }
  }

  /**
   * Shows an indeterminate spinner (progress(true, 0)) with query as its text; back and outside
   * touches cannot close it, so only dismissProgressOverlay or showDialog does. It runs on the
   * calling thread rather than being posted.
   */
  @ReactMethod
  public void showProgressOverlay(String query) {
    mMaterialDialog = new MaterialDialog.Builder(getCurrentActivity())
        .progress(true, 0)
        .content(query)
        .cancelable(false)
        .canceledOnTouchOutside(false)
        .build();
    mMaterialDialog.show();
  }

  /**
   * The success and error variants behave the same: each shows content through showDialog and
   * invokes callback after one second.
   */
  @ReactMethod
  public void showProgressSuccessOverlay(String content, Callback callback) {
    showDialog(content, callback);
  }

  @ReactMethod
  public void showProgressErrorOverlay(String content, Callback callback) {
    showDialog(content, callback);
  }

  /**
   * Does nothing when no dialog has been created or the current one is already hidden.
   */
  @ReactMethod
  public void dismissProgressOverlay() {
    if (mMaterialDialog != null && mMaterialDialog.isShowing()) mMaterialDialog.dismiss();
  }

  @ReactMethod
  public void pickShop(Integer reactTag) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Acts only when MainActivity is current; the active fragment passes the picker to popTo
        // together with itself.
        if (getCurrentActivity() instanceof MainActivity) {
          BaseFragment currentFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
          currentFragment.popTo(PickShopFragment.newInstance(), currentFragment);
        }
      }
    });
  }

  @ReactMethod
  public void pickShopAddress(Integer reactTag) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (getCurrentActivity() instanceof MainActivity) {
          BaseFragment currentFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
          currentFragment.popTo(PickCustomShopLocationFragment.newInstance(), currentFragment);
        }
      }
    });
  }

  @ReactMethod
  public void navigate(Integer reactTag, String cName, String cAddress) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Passes the shop name and address to the map launcher with the current activity.
        ActivityUtils.launchMapWithAddress(getCurrentActivity(), cName, cAddress);
      }
    });
  }

  @ReactMethod
  public void phoneCall(Integer reactTag, String phoneNum) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ActivityUtils.phoneCall(getCurrentActivity(), phoneNum);
      }
    });
  }

  @ReactMethod
  public void showFollowingSuggests(Integer reactTag) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Unlike pickShop there is no activity check here, so the current activity must be a
        // MainActivity or the cast throws.
        BaseFragment currentFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
        currentFragment.popTo(FollowingSuggestsFragment.newInstance(), currentFragment);
      }
    });
  }

  @ReactMethod
  public void showBindingTutorial(final Integer reactTag, final Integer mode) {
    // Unboxes mode before posting, so a null mode throws NullPointerException on the calling
    // thread rather than the UI thread.
    final int bindMode = mode;
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        BaseFragment currentFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
        currentFragment.popTo(BindingTutorialFragment.newInstance(bindMode), currentFragment);
      }
    });
  }

  @ReactMethod
  public void unauthorizedLogout(final Integer reactTag) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Logout is delegated to GuluHelper, built from the application context, with the current
        // activity.
        GuluHelper.getInstance(getReactApplicationContext())
            .unauthorizedLogout(getCurrentActivity());
      }
    });
  }

  @ReactMethod
  public void showSnackbar(Integer reactTag, String message, Callback callback) {
    // Runs on the calling thread without a UI post. Any other activity or fragment type drops the
    // message, and callback is never invoked.
    if (getCurrentActivity() instanceof MainActivity) {
      BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
      if (fragment instanceof DiscoveryFragment) {
        ((DiscoveryFragment) fragment).showSnackbar(message, callback);
      } else if (fragment instanceof ShopFragment) {
        ((ShopFragment) fragment).showSnackbar(message, callback);
      }
    } else if (getCurrentActivity() instanceof RecommendActivity) {
      BaseFragment fragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
      if (fragment instanceof RecommendShopResultFragment) {
        ((RecommendShopResultFragment) fragment).showSnackbar(message, callback);
      } else if (fragment instanceof ShopFragment) {
        ((ShopFragment) fragment).showSnackbar(message, callback);
      }
    }
  }

  @ReactMethod
  public void openSettings() {
    MainActivity activity = (MainActivity) getCurrentActivity();
    BaseFragment fragment = activity.getActiveFragment();
    // On the collections or records screen with the location provider off, location settings open
    // instead of the app's settings page.
    if (fragment instanceof CollectionsFragment || fragment instanceof RecordsFragment) {
      LocationManager lm = LocationManager.getInstance(getReactApplicationContext());
      if (!lm.isProviderEnabled()) {
        ActivityUtils.gotoLocationSystemSetting(getCurrentActivity());
        return;
      }
    }
    ActivityUtils.gotoGuluSystemSetting(getCurrentActivity());
  }

  @ReactMethod
  public void dismiss(Integer reactTag) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // In MainActivity one back-stack entry of the active fragment's manager is popped; in
        // RecommendActivity the whole activity finishes.
        if (getCurrentActivity() instanceof MainActivity) {
          BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
          if (fragment != null) fragment.getFragmentManager().popBackStack();
        } else if (getCurrentActivity() instanceof RecommendActivity) {
          getCurrentActivity().finish();
        }
      }
    });
  }

  @ReactMethod
  public void popViewController(Integer reactTag) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (getCurrentActivity() instanceof MainActivity) {
          BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
          if (fragment != null) fragment.getFragmentManager().popBackStack();
        } else if (getCurrentActivity() instanceof RecommendActivity) {
          BaseFragment fragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
          fragment.getFragmentManager().popBackStack();
        }
      }
    });
  }

  /**
   * Dismisses the progress overlay first so only one dialog is on screen, then shows a message
   * that cannot be cancelled and schedules PostDelay 1000 ms later.
   */
  private void showDialog(String query, Callback callback) {
    dismissProgressOverlay();
    mMaterialDialog = new MaterialDialog.Builder(getCurrentActivity())
        .content(query)
        .canceledOnTouchOutside(false)
        .cancelable(false)
        .build();
    mMaterialDialog.show();
    // dismiss the dialog and invoke the callback after one second
    Handler handler = new Handler();
    // PostDelay keeps this dialog instance rather than the field, so a later showDialog that
    // replaces mMaterialDialog does not change which dialog this post closes.
    handler.postDelayed(new PostDelay(callback, mMaterialDialog), 1000);
  }

  private FragmentManager getFragmentManager() {
    return ((BaseActivity) getCurrentActivity()).getSupportFragmentManager();
  }

  /**
   * Keeps the dialog and callback alive until the delayed post runs, so the dialog is always
   * dismissed and the callback is always called.
   */
  private static class PostDelay implements Runnable {
    private final Callback mCallback;
    private final MaterialDialog mDialog;

    public PostDelay(Callback callback, MaterialDialog mMaterialDialog) {
      mCallback = callback;
      mDialog = mMaterialDialog;
    }

    @Override
    public void run() {
      // Both must be non-null; with a null callback this dialog is not dismissed here either.
      if (mCallback != null && mDialog != null) {
        mDialog.dismiss();
        mCallback.invoke();
      }
    }
  }
}
