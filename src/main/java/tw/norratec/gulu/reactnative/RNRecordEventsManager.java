/*
 * Static helpers that send record-related events from native code to JS through
 * ReactNativeUtils.sendEvent. Each method pairs one event name with an optional payload map.
 * Events that name a record carry it as "recordId"; record creation can carry "shopId" and
 * "isPending".
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.util.ReactNativeUtils;

public class RNRecordEventsManager {
  /**
   * JS listeners subscribe by these exact strings, so changing a value breaks their subscriptions.
   */
  public static String DID_CREATE_RECORD_EVENT = "DidCreateRecordEvent";
  public static String DID_UPDATE_RECORD_EVENT = "DidUpdateRecordEvent";
  public static String DID_DELETE_RECORD_EVENT = "DidDeleteRecordEvent";
  public static String DID_LIKE_RECORD_EVENT = "DidLikeRecordEvent";
  public static String DID_DISLIKE_RECORD_EVENT = "DidDislikeRecordEvent";
  public static String SHOW_RECORDS_SORT_MENU_EVENT = "ShowRecordsSortMenuEvent";

  /**
   * Sends the sort-menu event with no payload.
   */
  public static void shopRecordsSortMenu(ReactContext reactContext) {
    ReactNativeUtils.sendEvent(reactContext, SHOW_RECORDS_SORT_MENU_EVENT);
  }

  public static void didCreateRecordEvent(ReactContext reactContext) {
    ReactNativeUtils.sendEvent(reactContext, DID_CREATE_RECORD_EVENT);
  }

  /**
   * shopId is stored as a double, widened from getId(); JS numbers are doubles, so it arrives as
   * an ordinary number.
   */
  public static void didCreateRecordEvent(ReactContext reactContext, Shop shop) {
    WritableNativeMap map = new WritableNativeMap();
    map.putDouble("shopId", shop.getId());
    map.putBoolean("isPending", shop.isPending());
    ReactNativeUtils.sendEvent(reactContext, DID_CREATE_RECORD_EVENT, map);
  }

  public static void didUpdateRecordEvent(ReactContext reactContext, Integer recordId) {
    WritableMap params = new WritableNativeMap();
    // recordId is unboxed here, so a null id throws NullPointerException before anything is sent.
    params.putInt("recordId", recordId);
    ReactNativeUtils.sendEvent(reactContext, DID_UPDATE_RECORD_EVENT, params);
  }

  public static void didDeleteRecordEvent(ReactContext reactContext, Integer recordId) {
    WritableMap params = new WritableNativeMap();
    params.putInt("recordId", recordId);
    ReactNativeUtils.sendEvent(reactContext, DID_DELETE_RECORD_EVENT, params);
  }

  public static void didLikeRecordEvent(ReactContext reactContext, Integer recordId) {
    WritableMap params = new WritableNativeMap();
    params.putInt("recordId", recordId);
    ReactNativeUtils.sendEvent(reactContext, DID_LIKE_RECORD_EVENT, params);
  }

  public static void didDislikeRecordEvent(ReactContext reactContext, Integer recordId) {
    WritableMap params = new WritableNativeMap();
    params.putInt("recordId", recordId);
    ReactNativeUtils.sendEvent(reactContext, DID_DISLIKE_RECORD_EVENT, params);
  }
}
