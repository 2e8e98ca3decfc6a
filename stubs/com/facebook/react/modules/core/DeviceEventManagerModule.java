package com.facebook.react.modules.core;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * Stand-in for React Native's DeviceEventManagerModule, the core module that forwards device
 * events (here the hardware back press) to JavaScript and lets JavaScript hand the press back to
 * the activity.
 */
public class DeviceEventManagerModule extends ReactContextBaseJavaModule {

    /**
     * The JavaScript event emitter that native code sends events through.
     */
    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }

    private final DefaultHardwareBackBtnHandler mBackButtonHandler;

    public DeviceEventManagerModule(ReactApplicationContext reactContext, DefaultHardwareBackBtnHandler backButtonHandler) {
        super(reactContext);
        mBackButtonHandler = backButtonHandler;
    }

    @Override
    public String getName() {
        return "DeviceEventManager";
    }

    /**
     * Sends "hardwareBackPress" (no data) to JavaScript.
     */
    public void emitHardwareBackPressed() {
        getReactApplicationContext()
                .getJSModule(RCTDeviceEventEmitter.class)
                .emit("hardwareBackPress", null);
    }

    /**
     * Called by JavaScript when no JavaScript handler consumed the back press; the activity's
     * handler runs on the UI thread.
     */
    @ReactMethod
    public void invokeDefaultBackPressHandler() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBackButtonHandler.invokeDefaultOnBackPressed();
            }
        });
    }
}
