/*
 * Static helpers that emit user, shop and location-permission events to JavaScript through
 * ReactNativeUtils.sendEvent. Payloads are built as WritableNativeMap entries. A whole Shop is
 * sent as one JSON string, and a permission status is reduced to a small integer code. No helper
 * checks the context for null.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;

import tw.norratec.gulu.enums.AuthorizationStatus;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.util.ReactNativeUtils;

public class RNEventsManager {

    // Events
    public static final String DID_FOLLOW_USER_EVENT = "DidFollowUserEvent";
    /**
     * The user-id event name is private and the rest are public, so other classes can refer to the
     * public names directly.
     */
    public static final String DID_UNFOLLOW_USER_EVENT = "DidUnfollowUserEvent";
    public static final String DID_PICK_SHOP_EVENT = "DidPickShopEvent";
    public static final String DID_PICK_SHOP_ADDRESS_EVENT = "DidPickShopAddressEvent";
    public static final String CREATE_CUSTOM_SHOP_EVENT = "CreateCustomShopEvent";
    private static final String UPDATE_CURRENT_USER_ID_EVENT = "UpdateCurrentUserIdEvent";
    public static final String LOCATION_PERMISSION_UPDATED_EVENT = "LocationPermissionUpdatedEvent";

    /**
     * The id travels as a string under the key "id".
     */
    public static void updateCurrentUserIdEvent(ReactContext reactContext, String userId) {
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putString("id", userId);
        ReactNativeUtils.sendEvent(reactContext, UPDATE_CURRENT_USER_ID_EVENT, writableMap);
    }

    /**
     * The shop is not sent as a nested map but serialized by Gson into one JSON string under
     * "shop", so JavaScript must parse it; a null shop becomes the string "null".
     */
    public static void didPickShopEvent(ReactContext reactContext, Shop shop) {
        WritableMap writableMap = new WritableNativeMap();
        // A new Gson instance is built on every call, so no serializer state is shared between
        // events.
        Gson gson = new Gson();
        String shopString = gson.toJson(shop);
        writableMap.putString("shop", shopString);
        ReactNativeUtils.sendEvent(reactContext, DID_PICK_SHOP_EVENT, writableMap);
    }

    public static void createCustomShopEvent(ReactContext reactContext) {
        ReactNativeUtils.sendEvent(reactContext, CREATE_CUSTOM_SHOP_EVENT);
    }

    /**
     * The address string is passed through unchanged under "address".
     */
    public static void didPickShopAddressEvent(ReactContext reactContext, String address) {
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putString("address", address);
        ReactNativeUtils.sendEvent(reactContext, DID_PICK_SHOP_ADDRESS_EVENT, writableMap);
    }

    public static void didUnfollowUserEvent(ReactContext reactContext) {
        ReactNativeUtils.sendEvent(reactContext, DID_UNFOLLOW_USER_EVENT);
    }

    public static void didFollowUserEvent(ReactContext reactContext) {
        ReactNativeUtils.sendEvent(reactContext, DID_FOLLOW_USER_EVENT);
    }

    public static void locationPermissionUpdated(ReactContext reactContext, AuthorizationStatus permission) {
        // 0 = denied, 1 = other statuses, 2 = allowed
        Integer code = 1;
        // Any status other than allow or denied keeps the default 1; a null status throws
        // NullPointerException at the switch, before anything is sent.
        switch (permission) {
            case allow:
                code = 2;
                break;
            case denied:
                code = 0;
                break;
            default:
                break;
        }
        WritableMap writableMap = new WritableNativeMap();
        // For example, AuthorizationStatus.allow is sent as permission 2 and denied as 0.
        writableMap.putInt("permission", code);
        ReactNativeUtils.sendEvent(reactContext, LOCATION_PERMISSION_UPDATED_EVENT, writableMap);
    }
}
