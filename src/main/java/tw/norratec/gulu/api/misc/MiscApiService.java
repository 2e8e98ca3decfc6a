/*
 * Enqueues a caller-built call for misc data and reports its outcome through a CallBack. A 2xx
 * response has its body's status string mapped to a Status constant, and only OK forwards the data
 * to onSuccess. A non-2xx response is parsed by ErrorUtils, and its status string becomes the
 * failure message. The current call is stored so cancelAllRequests can cancel it.
 */
package tw.norratec.gulu.api.misc;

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
import tw.norratec.gulu.model.MiscResult;
import tw.norratec.gulu.util.LogUtils;

public class MiscApiService extends ApiService {
    private static final String TAG = LogUtils.makeLogTag(MiscApiService.class);

    /**
     * Replaced on every loadMisc, so cancelAllRequests reaches only the latest request.
     */
    private Call<DataResponse<MiscResult>> loadMiscCall;

    public MiscApiService(Context context) {
        super(context);
    }

    @Override
    public void cancelAllRequests() {
        if (loadMiscCall != null) loadMiscCall.cancel();
    }

    public void loadMisc(Call<DataResponse<MiscResult>> call, final CallBack<MiscResult> callBack) {
        loadMiscCall = call;
        loadMiscCall.enqueue(new Callback<DataResponse<MiscResult>>() {
            @Override
            public void onResponse(Call<DataResponse<MiscResult>> call, Response<DataResponse<MiscResult>> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            callBack.onSuccess(response.body().getData());
                            break;
                    }
                } else {
                    // The failure message is the status field of the parsed error body, not the
                    // HTTP code or reason phrase.
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    callBack.onFailure(errorResponse.getStatus());
                }
            }

            @Override
            public void onFailure(Call<DataResponse<MiscResult>> call, Throwable t) {
                // A failure triggered by cancelAllRequests is not reported, so callers see nothing
                // after cancelling.
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }
}
