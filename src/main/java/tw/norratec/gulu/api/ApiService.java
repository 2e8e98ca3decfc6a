/*
 * Builds Retrofit API clients whose OkHttp requests carry User-Agent, identity, authorization and
 * Accept headers. The constructor injects the preferences helper and computes the User-Agent once,
 * and create adds an interceptor that reads the stored credentials on each request. The Retrofit
 * built last is kept in a static field for error parsing, and subclasses supply cancelAllRequests.
 */
package tw.norratec.gulu.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jaredrummler.android.device.DeviceName;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.SharePrefsHelper;

/**
 * Abstract class for API.
 */
public abstract class ApiService {
    /**
     * Shared by all instances and replaced on each create call; ErrorUtils reads it through
     * getRetrofit, so it stays null until some create has run.
     */
    private static Retrofit retrofit;

    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    private String mUserAgent;

    // Constructor
    public ApiService(Context mContext) {
        ((GuluApplication) mContext.getApplicationContext()).getApplicationComponent().inject(this);
        // Injection runs first, so mSharePrefsHelper is set before any client from create can send
        // a request.
        mUserAgent = createUserAgent(mContext);
    }

    public String createUserAgent(Context mContext) {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = info.versionName;
        String androidVersion = Build.VERSION.RELEASE;
        String deviceName = DeviceName.getDeviceName();

        // With versionName 1.2 and release 8.0 the result reads Gulu/1.2 (Android 8.0; followed by
        // the device name and a closing parenthesis.
        return "Gulu/" + appVersion +
                " (Android " + androidVersion + "; " + deviceName + ")";
    }

    public <T> T create(final Class<T> Api) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
        httpClientBuilder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Preferences are read per request rather than at create time, so identity
                        // and authorization saved later apply to clients already built; keys not
                        // yet stored are sent as empty headers.
                        Request rawRequest = chain.request();
                        // add header parameters
                        Request newReq = rawRequest.newBuilder()
                                .addHeader("User-Agent", mUserAgent)
                                .addHeader("X-Identity", mSharePrefsHelper.get(Configs.GULU_IDENTITY, ""))
                                .addHeader("X-Authorization", mSharePrefsHelper.get(Configs.GULU_AUTHORIZATION, ""))
                                .addHeader("Accept", Configs.API_ACCEPT_HEADER)
                                .build();

                        return chain.proceed(newReq);
                    }
                });
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(Configs.API_HOST)
                .addConverterFactory(GsonConverterFactory.create());
        retrofit = builder.client(httpClientBuilder.build()).build();
        return retrofit.create(Api);
    }

    public static Retrofit getRetrofit(){

        return retrofit;
    }

    public abstract void cancelAllRequests();
}
