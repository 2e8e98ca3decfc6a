/*
 * A React Native module that forwards analytics events from JavaScript to FirebaseHelper. Each
 * event carries an optional map of parameters.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import tw.norratec.gulu.util.FirebaseHelper;

public class RNFIRAnalyticsManager extends ReactContextBaseJavaModule {

    public RNFIRAnalyticsManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * A null payload selects the FirebaseHelper overload without parameters instead of passing
     * null along.
     */
    @ReactMethod
    public void logEvent(String event, ReadableMap payload) {
        if (payload != null)
            FirebaseHelper.AnalyticsLog(getReactApplicationContext(), event, payload);
        else
            FirebaseHelper.AnalyticsLog(getReactApplicationContext(), event);
    }

    @Override
    public String getName() {
        // JavaScript must use this exact name to reach the module.
        return "RNFIRAnalyticsManager";
    }
}
