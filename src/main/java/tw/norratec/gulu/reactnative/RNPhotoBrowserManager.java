/*
 * Native module that opens a full-screen photo browser from JS. It posts to the UI thread and, in
 * MainActivity or RecommendActivity, has the active fragment open a PhotoBrowserFragment through
 * popTo, starting at initialIndex within mediaList.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.UiThreadUtil;

import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.activity.RecommendActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.PhotoBrowserFragment;

public class RNPhotoBrowserManager extends ReactContextBaseJavaModule {

  public RNPhotoBrowserManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNPhotoBrowserManager";
  }

  @ReactMethod
  public void zoomInPhoto(Integer reactTag, final Integer initialIndex, final ReadableArray mediaList) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Both activity branches do the same thing; from any other activity the request is dropped
        // without effect.
        if (getCurrentActivity() instanceof MainActivity) {
          BaseFragment currentFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
          // initialIndex and mediaList go to the fragment unchanged, so they should be a valid
          // position within mediaList.
          currentFragment.popTo(PhotoBrowserFragment.newInstance(initialIndex, mediaList), currentFragment);
        } else if (getCurrentActivity() instanceof RecommendActivity) {
          BaseFragment currentFragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
          currentFragment.popTo(PhotoBrowserFragment.newInstance(initialIndex, mediaList), currentFragment);
        }
      }
    });
  }
}
