package tw.norratec.gulu.util;

import android.content.Context;
import android.os.Bundle;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper {

    private FirebaseHelper() {
    }

    public static void AnalyticsLog(Context context, String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }

    /**
     * The payload's strings, numbers and booleans become the event parameters; other values are
     * left out.
     */
    public static void AnalyticsLog(Context context, String event, ReadableMap payload) {
        Bundle params = new Bundle();
        ReadableMapKeySetIterator iterator = payload.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (payload.getType(key)) {
                case String:
                    params.putString(key, payload.getString(key));
                    break;
                case Number:
                    params.putDouble(key, payload.getDouble(key));
                    break;
                case Boolean:
                    params.putBoolean(key, payload.getBoolean(key));
                    break;
                default:
                    break;
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    public static void setUserId(Context context, String userId) {
        FirebaseAnalytics.getInstance(context).setUserId(userId);
    }
}
