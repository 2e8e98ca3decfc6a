/*
 * Static helpers that each emit one fixed event with no payload to the JavaScript side through
 * ReactNativeUtils.sendEvent, one per kind of binding. Every helper checks the context first and
 * does nothing when it is null, so a caller may pass a context that is not available yet.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactContext;

import tw.norratec.gulu.util.ReactNativeUtils;

public class RNBindingEventsManager {

    /**
     * These strings are the event names handed to sendEvent, so a JavaScript listener has to
     * subscribe with exactly the same string.
     */
    private static final String FB_BINDED_EVENT = "FbBindedEvent";
    private static final String IG_BINDED_EVENT = "IgBindedEvent";
    private static final String LINE_BINDED_EVENT = "LineBindedEvent";
    private static final String CONTACT_BINDED_EVENT = "ContactBindedEvent";

    /**
     * A null context is skipped without error, and the event is dropped rather than queued.
     */
    public static void fbBinded(ReactContext reactContext) {
        if (reactContext != null)
            ReactNativeUtils.sendEvent(reactContext, FB_BINDED_EVENT);
    }

    public static void igBinded(ReactContext reactContext) {
        if (reactContext != null)
            ReactNativeUtils.sendEvent(reactContext, IG_BINDED_EVENT);
    }

    public static void lineBinded(ReactContext reactContext) {
        if (reactContext != null)
            ReactNativeUtils.sendEvent(reactContext, LINE_BINDED_EVENT);
    }

    public static void contactBinded(ReactContext reactContext) {
        if (reactContext != null)
            ReactNativeUtils.sendEvent(reactContext, CONTACT_BINDED_EVENT);
    }
}
