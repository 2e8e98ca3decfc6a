/*
 * Posts a shop report through a Retrofit call built by the caller, and keeps it so
 * cancelAllRequests can cancel it. Success needs a 2xx reply whose body status equals OK; callBack
 * then gets that status string. Other replies give onFailure(null), network errors give their
 * message, and a cancelled call reports nothing.
 */
package tw.norratec.gulu.api.reports;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.norratec.gulu.api.ApiService;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.StatusResponse;

/**
 * Sends shop reports. Any reply other than a 2xx OK reports failure.
 */
public class ReportApiService extends ApiService {

    private Call<StatusResponse> postReportCall;

    public ReportApiService(Context context) {
        super(context);
    }

    public void postReport(Call<StatusResponse> call, final CallBack<String> callBack) {
        // Only the latest call is kept; an earlier one still running can no longer be cancelled
        // here.
        postReportCall = call;
        postReportCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful() && StatusResponse.Status.OK.equalsName(response.body().getStatus())) {
                    callBack.onSuccess(response.body().getStatus());
                } else {
                    callBack.onFailure(null);
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                // Cancelling makes Retrofit report a failure; skipping it means callers get no
                // callback after cancelAllRequests.
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void cancelAllRequests() {
        if (postReportCall != null) {
            postReportCall.cancel();
        }
    }
}
