/*
 * Runs a paged activities request and records its outcome in flags that the caller reads
 * afterwards. loadActivities clears the error flags, enqueues the given call, and on completion
 * sets the flags before invoking the CallBack, so the getters already reflect the result inside
 * the callback. noMore persists across pages and is cleared only by a reload, while several
 * failure paths set it to stop further paging.
 */
package tw.norratec.gulu.api.activities;

import android.content.Context;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.norratec.gulu.api.ApiService;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.ErrorResponse;
import tw.norratec.gulu.api.ErrorUtils;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.model.Record;

public class ActivityApiService extends ApiService {

    private boolean isUnauthorized = false;
    private boolean isForbidden = false;
    private boolean isNotFound = false;
    private boolean isLoadFail = false;
    private boolean noMore = false;
    /**
     * Last call passed to loadActivities; cancelAllRequests cancels only this one.
     */
    private Call<DataResponse<List<Record>>> loadActivitiesCall;

    public ActivityApiService(Context mContext) {
        super(mContext);
    }

    public boolean isUnauthorized() {
        return isUnauthorized;
    }

    public boolean isForbidden() {
        return isForbidden;
    }

    public boolean isNotFound() {
        return isNotFound;
    }

    public boolean isLoadFail() {
        return isLoadFail;
    }

    public boolean isNoMore() {
        return noMore;
    }

    /**
     * isReload true clears noMore before the request so paging can restart; otherwise noMore keeps
     * its value from earlier pages.
     */
    public void loadActivities(Call<DataResponse<List<Record>>> loadActivitiesCall, boolean isReload, final CallBack<List<Record>> callBack) {
        this.loadActivitiesCall = loadActivitiesCall;
        // Error flags describe only the latest request, so they are reset on each call.
        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isLoadFail = false;
        if (isReload) {
            noMore = false;
        }
        this.loadActivitiesCall.enqueue(new Callback<DataResponse<List<Record>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<Record>>> call, Response<DataResponse<List<Record>>> response) {
                if (response.isSuccessful()) {
                    String status = response.body().getStatus();
                    // A successful HTTP response without a status counts as a load failure and
                    // ends paging.
                    if (status == null) {
                        noMore = true;
                        isLoadFail = true;
                        callBack.onFailure(null);
                        return;
                    }
                    switch (StatusResponse.Status.valueOf(status)) {
                        case OK:
                            List<Record> body = response.body().getData();
                            // noMore stays true once set: an empty page sets it, while a page of
                            // 20 records leaves it as it was, false after a reload or true if an
                            // earlier response ended paging.
                            noMore = body.size() == 0 || noMore;
                            callBack.onSuccess(body);
                            break;
                        default:
                            noMore = true;
                            isLoadFail = true;
                            callBack.onFailure(null);
                            break;
                    }
                } else {
                    // Non-2xx responses are mapped from the error body's status string to flags.
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    if (errorResponse.getStatus() != null) {
                        switch (ErrorResponse.error.valueOf(errorResponse.getStatus())) {
                            // Unauthorized leaves noMore unchanged, so a later load is not blocked
                            // by it.
                            case UNAUTHORIZED:
                                isUnauthorized = true;
                                callBack.onFailure(null);
                                break;
                            case FORBIDDEN:
                                noMore = true;
                                isForbidden = true;
                                callBack.onFailure(null);
                                break;
                            case UNKNOWN_REQUEST:
                                noMore = true;
                                isNotFound = true;
                                callBack.onFailure(null);
                                break;
                            default:
                                noMore = true;
                                isLoadFail = true;
                                callBack.onFailure(null);
                                break;
                        }
                    } else {
                        // An error body with no status, including one that could not be read,
                        // reports failure without setting any flag.
                        callBack.onFailure(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse<List<Record>>> call, Throwable t) {
                // Cancellation through cancelAllRequests is silent: no flag is set and the
                // callback is not invoked.
                if (!call.isCanceled()) {
                    noMore = true;
                    isLoadFail = true;
                    // Only this path passes a message, the throwable's localized text, to
                    // onFailure; the others pass null.
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void cancelAllRequests() {
        loadActivitiesCall.cancel();
    }
}
