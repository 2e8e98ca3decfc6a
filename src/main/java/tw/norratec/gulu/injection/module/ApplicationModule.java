/*
 * Binds the Application given at construction as both the Application and the @ApplicationContext
 * Context, and supplies that application's preferences file named Configs.PREF_FILE_NAME.
 */
package tw.norratec.gulu.injection.module;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import dagger.Module;
import dagger.Provides;

import tw.norratec.gulu.injection.annotation.ApplicationContext;
import tw.norratec.gulu.util.Configs;

/**
 * Application-wide bindings. None of them is scoped, so each request calls the method again.
 */
@Module
public class ApplicationModule {

    protected final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    @Provides
    Application provideApplication() {
        return mApplication;
    }

    @Provides
    @ApplicationContext
    Context provideContext() {
        return mApplication;
    }

    @Provides
    SharedPreferences provideSharedPrefs() {
        // MODE_PRIVATE limits the file to this app; the platform returns the same instance for the
        // same name.
        return mApplication.getSharedPreferences(Configs.PREF_FILE_NAME, Context.MODE_PRIVATE);
    }
}
