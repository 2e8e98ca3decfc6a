/*
 * Builds the app-wide dependency graph and the React Native host, and keeps a flag telling whether
 * the app left the foreground between activities. onCreate creates the ApplicationComponent from
 * an ApplicationModule that wraps this instance, and other code reaches it through
 * getApplicationComponent. startActivityTransitionTimer arms a two-second timer whose runnable
 * sets wasInBackground, and stopActivityTransitionTimer disarms it and clears the flag. Both the
 * timer and lifecycle callbacks run on the main thread, so the flag is only touched from that
 * thread.
 */
package tw.norratec.gulu;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

import tw.norratec.gulu.injection.component.ApplicationComponent;
import tw.norratec.gulu.injection.component.DaggerApplicationComponent;
import tw.norratec.gulu.injection.module.ApplicationModule;
import tw.norratec.gulu.reactnative.RNPackage;

public class GuluApplication extends Application implements ReactApplication {

    // Time allowed between one activity's onPause and the next one's onResume before the app
    // counts as having gone to the background.
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    private ApplicationComponent mApplicationComponent;

    /**
     * Bound to the main looper, so the runnable runs on the UI thread, the same thread as the
     * activity callbacks that read the flag.
     */
    private final Handler mActivityTransitionHandler = new Handler(Looper.getMainLooper());
    /**
     * A single instance is kept so removeCallbacks can find and cancel the pending post.
     */
    private final Runnable mActivityTransitionRunnable = new Runnable() {
        @Override
        public void run() {
            wasInBackground = true;
        }
    };

    // Read by BaseActivity.onResume: true when no activity came back within the transition time.
    public boolean wasInBackground;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // React Native's developer tools (dev menu, reload from a packager) are turned off.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The list registers one package, RNPackage, which is handed this application
            // instance.
            return Arrays.<ReactPackage>asList(new RNPackage(GuluApplication.this));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
        // Fills this application's injected members from the component just built, so it must come
        // after build.
        mApplicationComponent.inject(this);
    }

    public ApplicationComponent getApplicationComponent() {
        return mApplicationComponent;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public void startActivityTransitionTimer() {
        // Removing first makes a repeated start restart the window rather than queue a second
        // post: a start at 0 ms and another at 1500 ms set the flag at 3500 ms, not 2000 ms.
        mActivityTransitionHandler.removeCallbacks(mActivityTransitionRunnable);
        mActivityTransitionHandler.postDelayed(mActivityTransitionRunnable, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        // Clearing the flag also covers the case where the runnable already ran, resetting it for
        // the next transition.
        mActivityTransitionHandler.removeCallbacks(mActivityTransitionRunnable);
        wasInBackground = false;
    }
}
