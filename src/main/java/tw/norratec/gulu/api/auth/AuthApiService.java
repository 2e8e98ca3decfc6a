/*
 * Runs auth calls built from the endpoint interface and turns each outcome into one CallBack call:
 * onSuccess for an OK status, onFailure otherwise. Each method first stores its call in a field so
 * cancelAllRequests can stop it, then enqueues it asynchronously. login and patchToken share the
 * isUnAuthorized flag: both clear it on start and set it when the error body reports UNAUTHORIZED,
 * before onFailure runs, so the callback can read it there.
 */
package tw.norratec.gulu.api.auth;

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

public class AuthApiService extends ApiService {

    private Call<DataResponse<Map<String, String>>> loginCall;
    /**
     * Only the latest call of each kind is kept; starting another replaces the reference, so
     * cancelAllRequests reaches only the newest one.
     */
    private Call<StatusResponse> patchTokenCall, bindCall;
    /**
     * Written by login and patchToken only; bind neither clears nor sets it.
     */
    private boolean isUnAuthorized = false;

    public boolean isUnAuthorized() {
        return isUnAuthorized;
    }

    public AuthApiService(Context context) {
        super(context);
    }

    public void login(Call<DataResponse<Map<String, String>>> call, final CallBack<Map<String, String>> callBack) {
        loginCall = call;
        // Cleared before enqueueing so a value left by an earlier request is not read as this
        // request's result.
        isUnAuthorized = false;
        loginCall.enqueue(new Callback<DataResponse<Map<String, String>>>() {
            @Override
            public void onResponse(Call<DataResponse<Map<String, String>>> call, final Response<DataResponse<Map<String, String>>> response) {
                if (response.isSuccessful()) {
                    // The body's status string is mapped to the Status enum; OK delivers the data
                    // map, and any other constant hands the raw status string to onFailure.
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            callBack.onSuccess(response.body().getData());
                            break;
                        default:
                            callBack.onFailure(response.body().getStatus());
                            break;
                    }
                } else {
                    // For a non-2xx response the error body is parsed; a missing status gives
                    // onFailure(null) and skips the enum lookup.
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    if (errorResponse.getStatus() == null) {
                        callBack.onFailure(null);
                    } else {
                        switch (ErrorResponse.error.valueOf(errorResponse.getStatus())) {
                            case UNAUTHORIZED:
                                // Set before onFailure below, so the caller can check
                                // isUnAuthorized() from inside its failure handler.
                                isUnAuthorized = true;
                                break;
                            default:
                                break;
                        }
                        callBack.onFailure(errorResponse.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Map<String, String>>> call, Throwable t) {
                // Cancelling through cancelAllRequests also lands here; the isCanceled check keeps
                // the callback silent for requests the caller stopped.
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    public void bind(Call<StatusResponse> call, final CallBack<String> callBack) {
        bindCall = call;
        bindCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, final Response<StatusResponse> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            // On OK the status string itself is the success value, as this
                            // endpoint returns no data.
                            callBack.onSuccess(response.body().getStatus());
                            break;
                        default:
                            callBack.onFailure(response.body().getStatus());
                            break;
                    }
                } else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    // The parsed status is passed straight on, possibly null, with no enum lookup.
                    callBack.onFailure(errorResponse.getStatus());
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if(!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Unlike login, every failure except a transport error reaches onFailure with null, so the
     * caller learns an UNAUTHORIZED cause only from isUnAuthorized().
     */
    public void patchToken(Call<StatusResponse> call, final CallBack<String> callBack) {
        patchTokenCall = call;
        isUnAuthorized = false;
        patchTokenCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, final Response<StatusResponse> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            callBack.onSuccess(response.body().getStatus());
                            break;
                        default:
                            callBack.onFailure(null);
                            break;
                    }
                } else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    // The null check guards the enum lookup; the flag is the only thing taken from
                    // the error status.
                    if (errorResponse.getStatus() != null) {
                        switch (ErrorResponse.error.valueOf(errorResponse.getStatus())) {
                            case UNAUTHORIZED:
                                isUnAuthorized = true;
                                break;
                            default:
                                break;
                        }
                    }
                    callBack.onFailure(null);
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void cancelAllRequests() {
        // Each field stays null until its method first runs, hence the checks.
        if (loginCall != null) loginCall.cancel();
        if (patchTokenCall != null) patchTokenCall.cancel();
        if (bindCall != null) bindCall.cancel();
    }
}
