package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's ReactInstanceManager. There is no JavaScript engine: on creation it
 * builds a ReactApplicationContext over the application and registers the core
 * DeviceEventManagerModule plus the native modules of every package, so a test can look modules
 * up on getCurrentReactContext() and call their @ReactMethod methods as the JavaScript side would.
 * The host lifecycle calls set and clear the context's current activity.
 */
public class ReactInstanceManager {
    private final boolean mUseDeveloperSupport;
    private final ReactApplicationContext mReactContext;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    ReactInstanceManager(Application application, List<ReactPackage> packages, boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        mReactContext = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new DeviceEventManagerModule(mReactContext, new DefaultHardwareBackBtnHandler() {
            @Override
            public void invokeDefaultOnBackPressed() {
                invokeDefaultBackHandler();
            }
        }));
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(mReactContext));
        }
        mReactContext.setNativeModules(modules);
    }

    /**
     * The context is created with the manager, so this is never null here.
     */
    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mReactContext.onHostResume(activity);
    }

    /**
     * The paused activity stays the current activity until another one resumes or it is
     * destroyed.
     */
    public void onHostPause(Activity activity) {
        mReactContext.onHostPause();
    }

    /**
     * Clears the current activity and back handler only when the destroyed activity is the
     * current one.
     */
    public void onHostDestroy(Activity activity) {
        if (activity == mReactContext.getCurrentActivity()) {
            mDefaultBackButtonImpl = null;
            mReactContext.onHostDestroy();
        }
    }

    /**
     * No JavaScript can consume the press, so the default handler runs directly.
     */
    public void onBackPressed() {
        invokeDefaultBackHandler();
    }

    /**
     * Developer support (the dev menu) is not part of this stand-in, so this does nothing.
     */
    public void showDevOptionsDialog() {
    }

    private void invokeDefaultBackHandler() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }
}
