/*
 * Runs a caller-built search call asynchronously and reports the outcome to a CallBack. It also
 * records two flags the caller can poll afterwards: whether the last load failed, and whether a
 * result came back empty. The call is kept so that cancelAllRequests can cancel it, and a
 * cancelled call produces no callback.
 */
package tw.norratec.gulu.api.search;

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
import tw.norratec.gulu.model.SearchResult;

public class SearchApiService extends ApiService {
    private Call<DataResponse<SearchResult>> loadSearchesCall;

    /**
     * Reset at the start of each load and set by a non-OK body status or a transport failure, but
     * not by an HTTP error response.
     */
    private boolean isLoadFail = false;
    /**
     * Set once a successful result holds neither shops nor users; loadSearches never clears it, so
     * it stays true for this instance.
     */
    private boolean noMore = false;

    public SearchApiService(Context context) {
        super(context);
    }

    public boolean isLoadFail() {
        return isLoadFail;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void loadSearches(Call<DataResponse<SearchResult>> call, final CallBack<SearchResult> callBack) {
        loadSearchesCall = call;
        isLoadFail = false;
        loadSearchesCall.enqueue(new Callback<DataResponse<SearchResult>>() {
            @Override
            public void onResponse(Call<DataResponse<SearchResult>> call, Response<DataResponse<SearchResult>> response) {
                if (!response.isSuccessful()) {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    callBack.onFailure(errorResponse.getStatus());
                    return;
                }

                // Enum valueOf needs the status string to match a constant name exactly; otherwise
                // it throws IllegalArgumentException.
                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        SearchResult data = response.body().getData();
                        if (!data.getShops().isPresent() && !data.getUsers().isPresent()) {
                            noMore = true;
                        }
                        callBack.onSuccess(data);
                        break;
                    default:
                        isLoadFail = true;
                        callBack.onFailure(null);
                        break;
                }
            }

            @Override
            public void onFailure(Call<DataResponse<SearchResult>> call, Throwable t) {
                if (!call.isCanceled()) {
                    isLoadFail = true;
                    callBack.onFailure(null);
                }
            }
        });
    }

    @Override
    public void cancelAllRequests() {
        if (loadSearchesCall != null) {
            loadSearchesCall.cancel();
        }
    }
}
