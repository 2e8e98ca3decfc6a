/*
 * Loads pages of nearby shops through a caller-built call and tracks two flags across calls.
 * isLoadFail records whether the latest load failed, and noMore records whether paging should
 * stop. loadNearBy updates both flags before enqueueing. The response callbacks update them again
 * before invoking the CallBack, so a caller reading isNoMore or isLoadFail inside onSuccess or
 * onFailure sees the new values.
 */
package tw.norratec.gulu.api.nearby;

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
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.util.LogUtils;

public class NearbyApiService extends ApiService {
    private static final String TAG = LogUtils.makeLogTag(NearbyApiService.class);

    /**
     * Public and replaced on every loadNearBy, so it always refers to the latest page request, and
     * cancelAllRequests cancels only that one.
     */
    public Call<DataResponse<List<Shop>>> loadNearByCall;
    private boolean isLoadFail = false;
    private boolean noMore = false;

    public NearbyApiService(Context context) {
        super(context);
    }

    /**
     * True only after the most recent load ended in an HTTP error or a non-cancelled transport
     * failure; the next loadNearBy clears it before enqueueing.
     */
    public boolean isLoadFail() {
        return isLoadFail;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void loadNearBy(Call<DataResponse<List<Shop>>> call, final boolean reload, final CallBack<List<Shop>> callBack) {
        loadNearByCall = call;

        // noMore carries over from page to page: only a reload, or a retry after a failure (which
        // set it), clears it. isLoadFail describes only the latest load.
        if (reload || isLoadFail) {
            noMore = false;
        }
        isLoadFail = false;
        loadNearByCall.enqueue(new Callback<DataResponse<List<Shop>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<Shop>>> call, Response<DataResponse<List<Shop>>> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            List<Shop> result = response.body().getData();
                            // An empty page sets noMore, while a non-empty page keeps the earlier
                            // value: 5 shops with noMore false leaves it false, and 0 shops makes
                            // it true. getData must be non-null here, or size() throws.
                            noMore = result.size() == 0 || noMore;

                            callBack.onSuccess(result);

                            break;
                    }
                } else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    // Any failure also sets noMore, which stops further paging until a reload or
                    // a retry clears it.
                    isLoadFail = true;
                    noMore = true;
                    callBack.onFailure(errorResponse.getStatus());
                }
            }

            @Override
            public void onFailure(Call<DataResponse<List<Shop>>> call, Throwable t) {
                // A cancelled call leaves both flags as loadNearBy set them: isLoadFail false and
                // noMore unchanged.
                if (!call.isCanceled()) {
                    isLoadFail = true;
                    noMore = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void cancelAllRequests() {
        if (loadNearByCall != null) loadNearByCall.cancel();
    }
}
