/*
 * Wraps the two settings calls: each method stores the caller-built call, enqueues it, and maps
 * the result onto a CallBack. HTTP errors are decoded through ErrorUtils and forwarded as their
 * status string, and a non-OK body status forwards that status. Network failures forward the
 * throwable's localized message unless the call was cancelled. cancelAllRequests cancels whichever
 * of the two stored calls exists, which silences their failure callbacks.
 */
package tw.norratec.gulu.api.settings;

import android.content.Context;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.norratec.gulu.api.ApiService;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.ErrorResponse;
import tw.norratec.gulu.api.ErrorUtils;
import tw.norratec.gulu.api.StatusResponse;

public class SettingApiService extends ApiService {
    /**
     * Only the most recent call of each kind is kept, so starting a second load before the first
     * finishes leaves the first out of reach of cancelAllRequests.
     */
    private Call<DataResponse<Map<String, Boolean>>> loadSettingCall;
    private Call<StatusResponse> putSettingCall;

    public SettingApiService(Context context) {
        super(context);
    }

    public void loadSetting(Call<DataResponse<Map<String, Boolean>>> call, final CallBack<Map<String, Boolean>> callBack) {
        loadSettingCall = call;
        loadSettingCall.enqueue(new Callback<DataResponse<Map<String, Boolean>>>() {
            @Override
            public void onResponse(Call<DataResponse<Map<String, Boolean>>> call, Response<DataResponse<Map<String, Boolean>>> response) {
                if (!response.isSuccessful()) {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    callBack.onFailure(errorResponse.getStatus());
                    return;
                }

                // valueOf throws IllegalArgumentException when the status text names no Status
                // constant.
                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        callBack.onSuccess(response.body().getData());
                        break;
                    default:
                        callBack.onFailure(response.body().getStatus());
                        break;
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Map<String, Boolean>>> call, Throwable t) {
                // A cancel from cancelAllRequests arrives here as a failure with isCanceled true,
                // and skipping it keeps cancellation silent.
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Unlike loadSetting, this accepts a null callBack, in which case the request is still sent
     * but every outcome is ignored; on success the callback receives the status string rather than
     * data.
     */
    public void putSetting(Call<StatusResponse> call, final CallBack<String> callBack) {
        putSettingCall = call;
        putSettingCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (callBack == null) {
                    return;
                }

                if (!response.isSuccessful()) {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    callBack.onFailure(errorResponse.getStatus());
                    return;
                }

                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        callBack.onSuccess(response.body().getStatus());
                        break;
                    default:
                        callBack.onFailure(response.body().getStatus());
                        break;
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if (callBack != null && !call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void cancelAllRequests() {
        if (loadSettingCall != null) {
            loadSettingCall.cancel();
        }

        if (putSettingCall != null) {
            putSettingCall.cancel();
        }
    }
}
