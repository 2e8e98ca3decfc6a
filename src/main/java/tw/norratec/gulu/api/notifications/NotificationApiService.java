/*
 * Runs caller-built notification calls, one to load a page and one to delete, and turns each
 * outcome into a CallBack invocation. Both follow one scheme. A 2xx body whose status parses to OK
 * goes to onSuccess. A non-2xx response goes to onFailure with the status of the error body parsed
 * by ErrorUtils. A transport failure goes to onFailure with the throwable's message unless the
 * call was cancelled. The latest call of each kind is kept so cancelAllRequests can cancel both.
 */
package tw.norratec.gulu.api.notifications;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.norratec.gulu.api.ApiService;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.ErrorResponse;
import tw.norratec.gulu.api.ErrorUtils;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.model.NotificationResponse;

public class NotificationApiService extends ApiService {
    /**
     * Each field holds only the most recent call of its kind, so a second delete started before
     * the first finishes leaves the first beyond cancelAllRequests.
     */
    private Call<DataResponse<NotificationResponse>> loadNotificationCall;
    private Call<StatusResponse> deleteNotificationCall;

    public NotificationApiService(Context context) {
        super(context);
    }

    /**
     * callBack is used without null checks here, unlike in deleteNotification, so it must be
     * non-null.
     */
    public void loadNotifications(Call<DataResponse<NotificationResponse>> call, final CallBack<NotificationResponse> callBack) {
        loadNotificationCall = call;
        loadNotificationCall.enqueue(new Callback<DataResponse<NotificationResponse>>() {
            @Override
            public void onResponse(Call<DataResponse<NotificationResponse>> call, Response<DataResponse<NotificationResponse>> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            callBack.onSuccess(response.body().getData());
                            break;
                    }
                } else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    callBack.onFailure(errorResponse.getStatus());
                }
            }

            @Override
            public void onFailure(Call<DataResponse<NotificationResponse>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * callBack may be null when the caller needs no result, and every use is guarded; on success
     * the callback receives the body's status string as its result.
     */
    public void deleteNotification(Call<StatusResponse> call, final CallBack<String> callBack) {
        deleteNotificationCall = call;
        deleteNotificationCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            if (callBack != null) {
                                callBack.onSuccess(response.body().getStatus());
                            }
                            break;
                    }
                } else {
                    if (callBack != null) {
                        // The error body is parsed only when there is a callback to receive it.
                        ErrorResponse errorResponse = ErrorUtils.parseError(response);
                        callBack.onFailure(errorResponse.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if (!call.isCanceled() && callBack != null) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void cancelAllRequests() {
        // Cancels both the latest load and the latest delete, skipping a field that is still null
        // because its method was never called.
        if (loadNotificationCall != null) loadNotificationCall.cancel();
        if (deleteNotificationCall != null) deleteNotificationCall.cancel();
    }
}
