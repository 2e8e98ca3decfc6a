/*
 * Exposes one React Native call, showUser. On the UI thread it opens the UserFragment for an owner
 * id from the active fragment of MainActivity or RecommendActivity, and does nothing under any
 * other activity.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.activity.RecommendActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.UserFragment;

public class RNUserManager extends ReactContextBaseJavaModule {

    public RNUserManager(ReactApplicationContext reactContext) {
        super (reactContext);
    }

    @Override
    public String getName() {
        return "RNUserManager";
    }

    /**
     * ownerId is a string passed unchanged to UserFragment. The activity check happens when the UI
     * thread runs the Runnable, not at call time.
     */
    @ReactMethod
    public void showUser(Integer reactTag, final String ownerId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() instanceof MainActivity) {
                    BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(UserFragment.newInstance(ownerId), baseFragment);
                } else if (getCurrentActivity() instanceof RecommendActivity){
                    BaseFragment baseFragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(UserFragment.newInstance(ownerId), baseFragment);
                }
            }
        });
    }


}
