/*
 * Native module with one JS-callable method that opens the popular-shops screen. On the UI thread
 * it takes MainActivity's active fragment and has it open a PopularShopsFragment through popTo.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.reactnative.PopularShopsFragment;

public class RNPopularShopManager extends ReactContextBaseJavaModule {

  public RNPopularShopManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void showPopularShops(final Integer reactTag) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // There is no activity check, so this must be called while MainActivity is current or the
        // cast throws.
        BaseFragment currentFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
        currentFragment.popTo(PopularShopsFragment.newInstance(), currentFragment);
      }
    });
  }

  @Override
  public String getName() {
    return "RNPopularShopManager";
  }
}
