/*
 * Runs a caller-built Retrofit call for meta data asynchronously and turns its outcome into
 * exactly one CallBack invocation, or none if the call was cancelled. The payload goes to
 * onSuccess only when the HTTP response succeeded, has a body, and its status string parses to OK.
 * Every other outcome goes to onFailure. The call is kept in a field so cancelAllRequests can
 * cancel it.
 */
package tw.norratec.gulu.api.meta;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.norratec.gulu.api.ApiService;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.model.MetaResult;

public class MetaApiService extends ApiService {

    /**
     * Holds only the most recent call passed to loadMeta, so an earlier call still in flight can
     * no longer be cancelled here.
     */
    private Call<DataResponse<MetaResult>> loadMetaCall;

    public MetaApiService(Context context) {
        super(context);
    }

    /**
     * callBack is used without a null check, so it must be non-null; the call must be fresh,
     * because a Retrofit call can be enqueued only once.
     */
    public void loadMeta(Call<DataResponse<MetaResult>> call, final CallBack<MetaResult> callBack) {
        loadMetaCall = call;
        loadMetaCall.enqueue(new Callback<DataResponse<MetaResult>>() {
            @Override
            public void onResponse(Call<DataResponse<MetaResult>> call, Response<DataResponse<MetaResult>> response) {
                // HTTP error responses carry no body
                if (!response.isSuccessful() || response.body() == null) {
                    // These failure paths pass a null message, unlike the transport-failure path
                    // below, which passes the throwable's message.
                    callBack.onFailure(null);
                    return;
                }
                // The status string is matched to a Status constant name exactly; a missing or
                // unknown value is reported as a failure. Any status other than OK is reported as
                // a failure with no message.
                StatusResponse.Status status;
                try {
                    status = StatusResponse.Status.valueOf(response.body().getStatus());
                } catch (IllegalArgumentException | NullPointerException e) {
                    callBack.onFailure(null);
                    return;
                }
                switch (status) {
                    case OK:
                        callBack.onSuccess(response.body().getData());
                        break;
                    default:
                        callBack.onFailure(null);
                        break;
                }
            }

            @Override
            public void onFailure(Call<DataResponse<MetaResult>> call, Throwable t) {
                // A failure caused by cancel() is swallowed so cancelling never surfaces as an
                // error; other failures pass the localized message, which may itself be null.
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void cancelAllRequests() {
        if (loadMetaCall != null) loadMetaCall.cancel();
    }
}
