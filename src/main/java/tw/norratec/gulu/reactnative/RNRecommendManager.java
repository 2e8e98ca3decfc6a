/*
 * Native module with one JS-callable method that opens the shop-recommendation screen. On the UI
 * thread the active fragment of MainActivity opens a RecommendShopFragment through popTo.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.RecommendShopFragment;

public class RNRecommendManager extends ReactContextBaseJavaModule {

    public RNRecommendManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNRecommendManager";
    }

    @ReactMethod
    public void showRecommends(final Integer reactTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assumes MainActivity is current; from RecommendActivity or any other activity
                // the cast throws.
                BaseFragment currentFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                currentFragment.popTo(RecommendShopFragment.newInstance(), currentFragment);
            }
        });
    }
}
