/*
 * Static helpers that emit collection-related events to the JavaScript side, some carrying a small
 * WritableMap payload. None of them checks the context for null. The calls from
 * RNCollectionManager check getReactApplicationContext() before calling in, so new callers should
 * do the same.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import tw.norratec.gulu.util.ReactNativeUtils;

public class RNCollectionEventManager {

    // Events 
    public static final String DID_CREATE_COLLECTION_EVENT = "DidCreateCollectionEvent";
    /**
     * Constants are public so other classes can refer to the same event names that listeners
     * subscribe to.
     */
    public static final String DID_UPDATE_COLLECTION_EVENT = "DidUpdateCollectionEvent";
    public static final String DID_DELETE_COLLECTION_EVENT = "DidDeleteCollectionEvent";
    public static final String SHOW_COLLECTIONS_SORT_MENU_EVENT = "ShowCollectionsSortMenuEvent";
    public static final String CHECK_CLIPBOARD_LINK_EVENT = "CheckClipboardLinkEvent";

    /**
     * Overload with no payload, used when no shop id is known.
     */
    public static void didCreateCollectionEvent(ReactContext reactContext) {
        ReactNativeUtils.sendEvent(reactContext, DID_CREATE_COLLECTION_EVENT);
    }

    /**
     * shopId goes in with putDouble, so JavaScript receives a plain number; for example shopId 42
     * arrives as 42, with isPending beside it.
     */
    public static void didCreateCollectionEvent(ReactContext reactContext, int shopId, boolean isPending) {
        WritableMap writableMap = new WritableNativeMap();
        // The int widens to double exactly, so no id in int range loses precision.
        writableMap.putDouble("shopId", shopId);
        writableMap.putBoolean("isPending", isPending);
        ReactNativeUtils.sendEvent(reactContext, DID_CREATE_COLLECTION_EVENT, writableMap);
    }

    /**
     * putInt unboxes collectionId, so a null Integer throws NullPointerException here before
     * anything is sent.
     */
    public static void didUpdateCollectionEvent(ReactContext reactContext, Integer collectionId) {
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putInt("collectionId", collectionId);
        ReactNativeUtils.sendEvent(reactContext, DID_UPDATE_COLLECTION_EVENT, writableMap);
    }

    /**
     * Same payload shape as the update event, keyed "collectionId", so listeners can share one
     * handler; a null id fails the same way when unboxed.
     */
    public static void didDeleteCollectionEvent(ReactContext reactContext, Integer collectionId) {
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putInt("collectionId", collectionId);
        ReactNativeUtils.sendEvent(reactContext, DID_DELETE_COLLECTION_EVENT, writableMap);
    }

    public static void showCollectionsSortMenuEvent(ReactContext reactContext) {
        ReactNativeUtils.sendEvent(reactContext, SHOW_COLLECTIONS_SORT_MENU_EVENT);
    }

    /**
     * Sends no payload, so any clipboard content has to be read by the listener itself.
     */
    public static void checkClipboardLink(ReactContext reactContext) {
        ReactNativeUtils.sendEvent(reactContext, CHECK_CLIPBOARD_LINK_EVENT);
    }
}
