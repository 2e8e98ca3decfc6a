package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for React Native's UiThreadUtil: posts work to the main looper.
 */
public class UiThreadUtil {

    private UiThreadUtil() {
    }

    /**
     * Always posts, even when already on the UI thread, so the runnable runs on a later turn of
     * the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
