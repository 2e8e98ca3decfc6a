/*
 * A React Native module that lets JavaScript open a discovery screen by id. The screen is opened
 * on top of the active fragment of the current MainActivity, with the work posted to the UI
 * thread.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.reactnative.DiscoveryFragment;

public class RNExploreManager extends ReactContextBaseJavaModule {

    public RNExploreManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNExploreManager";
    }

    /**
     * rootTag is ignored, and id goes unchanged to DiscoveryFragment.newInstance.
     */
    @ReactMethod
    public void showDiscovery(Integer rootTag, Integer id) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast is unconditional, so this path only works while a MainActivity is the
                // current activity.
                BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                fragment.popTo(DiscoveryFragment.newInstance(id), fragment);
            }
        });
    }
}
