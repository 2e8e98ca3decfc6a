/*
 * Helpers for the React Native bridge: sending named events to JavaScript through the device event
 * emitter, and turning bridge maps and arrays into plain Java maps and lists. The two deconstruct
 * methods call each other once per nested map or array, so the finished copy holds no bridge
 * objects.
 */
package tw.norratec.gulu.util;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactNativeUtils {

    private ReactNativeUtils() {
    }

    public static void sendEvent(ReactContext reactContext, String eventName) {
        // The event goes out with a null payload, so JavaScript listeners receive no data object.
        sendEvent(reactContext, eventName, null);
    }

    /**
     * Emits the event to JS listeners of the device event emitter. reactContext must not be null.
     */
    public static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Copies a ReadableMap into plain Java values: null, Boolean, Double, String, Map and List.
     */
    public static Map<String, Object> recursivelyDeconstructReadableMap(ReadableMap readableMap) {
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        Map<String, Object> deconstructedMap = new HashMap<>();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            // The six cases cover every ReadableType, so each key reaches the result; an empty
            // input gives an empty HashMap.
            switch (readableMap.getType(key)) {
                case Null:
                    deconstructedMap.put(key, null);
                    break;
                case Boolean:
                    deconstructedMap.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Bridge numbers are read as doubles, so a JavaScript 3 arrives as the Double
                    // 3.0; callers needing an int must convert it themselves.
                    deconstructedMap.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    deconstructedMap.put(key, readableMap.getString(key));
                    break;
                case Map:
                    // Nested objects are copied depth-first, and the recursion goes as deep as the
                    // JavaScript object is nested.
                    deconstructedMap.put(key, recursivelyDeconstructReadableMap(readableMap.getMap(key)));
                    break;
                case Array:
                    deconstructedMap.put(key, recursivelyDeconstructReadableArray(readableMap.getArray(key)));
                    break;
            }
        }
        return deconstructedMap;
    }

    /**
     * Copies a ReadableArray into plain Java values: null, Boolean, Double, String, Map and List.
     */
    public static List<Object> recursivelyDeconstructReadableArray(ReadableArray readableArray) {
        // The capacity is only a size hint; the list still starts empty.
        List<Object> deconstructedList = new ArrayList<>(readableArray.size());
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    // add(i, ...) appends, because each pass adds exactly one element and so i
                    // always equals the list's current size.
                    deconstructedList.add(i, null);
                    break;
                case Boolean:
                    deconstructedList.add(i, readableArray.getBoolean(i));
                    break;
                case Number:
                    deconstructedList.add(i, readableArray.getDouble(i));
                    break;
                case String:
                    deconstructedList.add(i, readableArray.getString(i));
                    break;
                case Map:
                    deconstructedList.add(i, recursivelyDeconstructReadableMap(readableArray.getMap(i)));
                    break;
                case Array:
                    deconstructedList.add(i, recursivelyDeconstructReadableArray(readableArray.getArray(i)));
                    break;
            }
        }
        return deconstructedList;
    }
}
