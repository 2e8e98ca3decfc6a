/*
 * A React Native module with one call that closes the discovery screen. It acts only when the
 * active fragment of the MainActivity is a DiscoveryFragment, so a call made while another screen
 * is on top is ignored.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.reactnative.DiscoveryFragment;

public class RNDiscoveryManager extends ReactContextBaseJavaModule {

    public RNDiscoveryManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNDiscoveryManager";
    }

    /**
     * Requires a MainActivity as the current activity, because the cast runs without a check on
     * the UI thread.
     */
    @ReactMethod
    public void exitPage() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                if (fragment instanceof DiscoveryFragment) {
                    // The instanceof test already excludes null, so the assertion passes and
                    // returns the same fragment whose back stack is popped.
                    Assertions.assertNotNull(fragment).getFragmentManager().popBackStack();
                }
            }
        });
    }
}
