/*
 * Runs collection calls, reports each outcome through a CallBack and records why a request failed
 * in flags the caller reads afterwards. loadCollections drives paging: it clears the error flags
 * on every call, clears noMore only on a reload, and sets noMore once a page comes back empty or
 * the load fails, so a list screen can stop asking for pages. postCollection and putCollection
 * also write isUnauthorized; deleteCollection touches no flag and logs each result it reports.
 * Each method keeps its latest call in a field for cancelAllRequests, and a cancelled call's
 * failure is not passed on.
 */
package tw.norratec.gulu.api.collections;

import android.content.Context;

import java.util.List;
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
import tw.norratec.gulu.model.Collection;

import static tw.norratec.gulu.util.LogUtils.LOGE;
import static tw.norratec.gulu.util.LogUtils.makeLogTag;

public class CollectionApiService extends ApiService {

    /**
     * Log tag derived from this class for the LOGE calls in deleteCollection.
     */
    private static final String TAG = makeLogTag(CollectionApiService.class);
    private Call<DataResponse<List<Collection>>> loadCollectionCall;
    private Call<DataResponse<Map<String, Integer>>> postCollectionCall;
    /**
     * One field per request kind; a new request of the same kind replaces the reference, so only
     * the newest can be cancelled.
     */
    private Call<StatusResponse> putCollectionCall, deleteCollectionCall;

    /**
     * Outcome flags for callers to inspect after a callback: the error flags describe the last
     * load (isUnauthorized also the last post or put), and noMore tells a pager to stop requesting
     * further pages.
     */
    private boolean isUnauthorized = false, isForbidden = false, isNotFound = false, isLoadFail = false, noMore = false;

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

    public CollectionApiService(Context context) {
        super(context);
    }

    /**
     * Accepts any call returning a list of collections, whether a user's, one's own or a single
     * one; pass isReload true when starting again from the first page.
     */
    public void loadCollections(Call<DataResponse<List<Collection>>> call, boolean isReload, final CallBack<List<Collection>> callBack) {
        loadCollectionCall = call;
        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isLoadFail = false;
        // noMore survives between pages and is cleared only here, so after an empty page later
        // non-reload calls keep reporting the end of the list.
        if (isReload) noMore = false;
        loadCollectionCall.enqueue(new Callback<DataResponse<List<Collection>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<Collection>>> call, Response<DataResponse<List<Collection>>> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            List<Collection> collections = response.body().getData();
                            // Sticky end-of-list: pages of 10, 10 and 0 items give noMore false,
                            // false, true, and a later page of 5 without a reload leaves it true
                            // because of the || noMore.
                            noMore = collections.size() == 0 || noMore;
                            callBack.onSuccess(collections);
                            break;
                        default:
                            // A non-OK status is treated like a failed load: paging stops and
                            // isLoadFail lets the caller tell this apart from an empty list.
                            noMore = true;
                            isLoadFail = true;
                            callBack.onFailure(null);
                            break;
                    }
                } else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    // A missing error status cannot be mapped to an enum, so it takes the same
                    // path as an unrecognized error.
                    if (errorResponse.getStatus() == null) {
                        noMore = true;
                        isLoadFail = true;
                        callBack.onFailure(null);
                        return;
                    }
                    switch (ErrorResponse.error.valueOf(errorResponse.getStatus())) {
                        // Unlike every other failure here, UNAUTHORIZED leaves noMore as it was,
                        // so paging is not ended by it.
                        case UNAUTHORIZED:
                            isUnauthorized = true;
                            callBack.onFailure(null);
                            break;
                        case FORBIDDEN:
                            noMore = true;
                            isForbidden = true;
                            callBack.onFailure(null);
                            break;
                        // UNKNOWN_REQUEST is reported to the caller as not found through
                        // isNotFound.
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
                }
            }

            @Override
            public void onFailure(Call<DataResponse<List<Collection>>> call, Throwable t) {
                // A transport failure also ends paging and passes the exception message, while the
                // other load failures pass null.
                if (!call.isCanceled()) {
                    noMore = true;
                    isLoadFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Clears only isUnauthorized; the paging and load flags from loadCollections are left as they
     * are.
     */
    public void postCollection(Call<DataResponse<Map<String, Integer>>> call, CallBack<Integer> callBack) {
        postCollectionCall = call;
        isUnauthorized = false;
        postCollectionCall.enqueue(new Callback<DataResponse<Map<String, Integer>>>() {
            @Override
            public void onResponse(Call<DataResponse<Map<String, Integer>>> call, Response<DataResponse<Map<String, Integer>>> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            // The new collection's id is read from the data map under "id" and
                            // unboxed; data of {"id": 42} gives onSuccess(42).
                            int intEntryId = response.body().getData().get("id");
                            callBack.onSuccess(intEntryId);
                            break;
                        default:
                            callBack.onFailure(null);
                            break;
                    }
                } else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    if (errorResponse.getStatus() == null) {
                        callBack.onFailure(null);
                        return;
                    }
                    switch (ErrorResponse.error.valueOf(errorResponse.getStatus())) {
                        case UNAUTHORIZED:
                            isUnauthorized = true;
                            // Both branches pass the error status string to onFailure; they differ
                            // only in setting the flag.
                            callBack.onFailure(errorResponse.getStatus());
                            break;
                        default:
                            callBack.onFailure(errorResponse.getStatus());
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Map<String, Integer>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * The CallBack is raw, so onSuccess receives the status string with no type check.
     */
    public void putCollection(Call<StatusResponse> call, final CallBack callBack) {
        putCollectionCall = call;
        isUnauthorized = false;
        putCollectionCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            callBack.onSuccess(response.body().getStatus());
                            break;
                        default:
                            // A non-OK status in a 2xx response gives onFailure(null), while the
                            // error responses below pass their status.
                            callBack.onFailure(null);
                            break;
                    }
                } else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    if (errorResponse.getStatus() == null) {
                        callBack.onFailure(null);
                        return;
                    }
                    // Only UNAUTHORIZED sets a flag here. Every error status reaches onFailure.
                    switch (ErrorResponse.error.valueOf(errorResponse.getStatus())) {
                        case UNAUTHORIZED:
                            isUnauthorized = true;
                            callBack.onFailure(errorResponse.getStatus());
                            break;
                        default:
                            callBack.onFailure(errorResponse.getStatus());
                            break;
                    }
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

    /**
     * On OK, onSuccess receives null. Every other outcome is logged and reaches onFailure.
     */
    public void deleteCollection(Call<StatusResponse> call, final CallBack<String> callBack){
        // Sets and clears no flag, so isUnauthorized still reflects the last load, post or put.
        deleteCollectionCall = call;
        deleteCollectionCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            callBack.onSuccess(null);
                            // Logged after the callback runs; the OK and non-OK branches both
                            // write the status through LOGE.
                            LOGE(TAG, "deleteCollection success = " + response.body().getStatus());
                            break;
                        default:
                            LOGE(TAG, "deleteCollection success = " + response.body().getStatus());
                            callBack.onFailure(response.body().getStatus());
                            break;
                    }
                } else {
                    // The parsed status, possibly null, goes to onFailure without an enum lookup,
                    // so no null check is needed; the whole ErrorResponse is logged through its
                    // string form.
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    LOGE(TAG, "deleteCollection failed = " + errorResponse);
                    callBack.onFailure(errorResponse.getStatus());
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    LOGE(TAG, "deleteCollection failed = " + t.getLocalizedMessage());
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Cancels the latest load, post, put and delete calls.
     */
    @Override
    public void cancelAllRequests() {
        // Each field stays null until its method has run once, hence the null checks.
        if (loadCollectionCall != null) loadCollectionCall.cancel();
        if (postCollectionCall != null) postCollectionCall.cancel();
        if (putCollectionCall != null) putCollectionCall.cancel();
        if (deleteCollectionCall != null) deleteCollectionCall.cancel();
    }

}
