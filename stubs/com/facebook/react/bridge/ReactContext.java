package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for React Native's ReactContext. It wraps the application, knows the current activity
 * and holds the native modules by name. With no JavaScript to receive them, events sent through
 * the RCTDeviceEventEmitter are kept in order, each as {eventName, data}, and read back with
 * getEmittedEvents().
 */
public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final List<Object[]> mEmittedEvents = new ArrayList<>();
    private WeakReference<Activity> mCurrentActivity;

    private final DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    synchronized (mEmittedEvents) {
                        mEmittedEvents.add(new Object[]{eventName, data});
                    }
                }
            };

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Registers the modules built for this context. Two modules with the same name are an error.
     */
    public void setNativeModules(Collection<NativeModule> modules) {
        for (NativeModule module : modules) {
            if (mNativeModules.containsKey(module.getName())) {
                throw new IllegalStateException("Native module name clash: " + module.getName());
            }
            mNativeModules.put(module.getName(), module);
        }
    }

    /**
     * Only the device event emitter exists here.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(mDeviceEventEmitter);
        }
        throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
    }

    /**
     * Returns null when no registered module is an instance of the class.
     */
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules.values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    /**
     * Looks a module up by its getName(), as JavaScript does; null when there is none.
     */
    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    /**
     * A copy of the events emitted so far, oldest first; each entry is {eventName, data}.
     */
    public List<Object[]> getEmittedEvents() {
        synchronized (mEmittedEvents) {
            return new ArrayList<>(mEmittedEvents);
        }
    }

    public void clearEmittedEvents() {
        synchronized (mEmittedEvents) {
            mEmittedEvents.clear();
        }
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    /**
     * The paused activity stays current.
     */
    public void onHostPause() {
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }
}
