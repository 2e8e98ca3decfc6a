/*
 * Builds Retrofit clients for Google APIs and runs Place Details lookups, reducing each reply to a
 * callback. create gives an API instance over Configs.GOOGLE_API with a Gson converter, and
 * loadPlaceDetail enqueues a call made from such an instance. Only a 2xx reply whose JSON status
 * field equals the OK name reaches onSuccess, carrying just the "result" object. Every other
 * outcome calls onFailure with null.
 */
package tw.norratec.gulu.api.gms;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.ErrorResponse;
import tw.norratec.gulu.api.ErrorUtils;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.LogUtils;

/**
 * Keeps the latest Place Details call; the cancellation check in onFailure uses the failing call.
 */
public class GooglePlaceDetailApiService {
    private static final String TAG = LogUtils.makeLogTag(GooglePlaceDetailApiService.class);
    private Call<JsonObject> googlePlaceDetailCall;


    /**
     * Each call builds a fresh OkHttpClient and Retrofit, so no client is shared between the
     * instances it returns.
     */
    public <T> T create(final Class<T> api) {


        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                // The interceptor rebuilds the request with no changes and forwards it, so
                // requests go out exactly as Retrofit made them.
                Request request = chain.request().newBuilder().build();

                return chain.proceed(request);
            }
        });

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(Configs.GOOGLE_API)
                .addConverterFactory(GsonConverterFactory.create());

        return retrofitBuilder.client(clientBuilder.build()).build().create(api);
    }

    public void loadPlaceDetail(Call<JsonObject> call, final CallBack<JsonObject> callBack) {
        // Stored before enqueueing as the latest call.
        googlePlaceDetailCall = call;
        googlePlaceDetailCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // The body's "status" is compared with the enum constant's name, so only the
                    // exact string "OK" counts as success.
                    if (response.body().get("status").getAsString()
                            .equals(StatusResponse.Status.OK.name())) {
                        LogUtils.LOGI(TAG, response.body().toString());
                        JsonObject result = response.body().getAsJsonObject("result");
                        callBack.onSuccess(result);
                    } else {
                        callBack.onFailure(null);
                    }
                } else {
                    // An HTTP error is parsed only to log its status; the callback still gets
                    // null.
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    LogUtils.LOGI(TAG, errorResponse.getStatus());
                    callBack.onFailure(null);

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The failure is logged even when the call was cancelled, though the callback is
                // skipped.
                if (!call.isCanceled()) {
                    callBack.onFailure(null);
                }
                LogUtils.LOGI(TAG, t.getLocalizedMessage());
            }
        });

    }
}
