/*
 * Runs shop-related calls asynchronously and translates their outcomes for the caller. loadShop
 * sorts failures into polled flags before invoking the CallBack, loadShopUsers only passes data or
 * failure through, and touchFave fires a request and ignores its result. Each method stores its
 * call in a nullable field, and cancelAllRequests cancels the stored shop and user-list calls; a
 * cancelled call triggers no callback. The flags are set just before onFailure runs, so they can
 * be read from within that callback or later.
 */
package tw.norratec.gulu.api.shops;

import android.content.Context;
import android.support.annotation.Nullable;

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
import tw.norratec.gulu.model.User;

public class ShopApiService extends ApiService {
    @Nullable private Call<DataResponse<Shop>> loadShopCall;
    @Nullable private Call<StatusResponse> touchFaveCall;
    @Nullable private Call<DataResponse<List<User>>> loadShopUsersCall;

    /**
     * These describe only the latest loadShop, which clears all four before enqueueing;
     * loadShopUsers and touchFave leave them untouched.
     */
    private boolean isUnauthorized = false;
    private boolean isNotFound = false;
    private boolean isLoadFail = false;
    private boolean isPatchFail = false;

    public ShopApiService(Context context) {
        super(context);
    }

    public boolean isNotFound() {
        return isNotFound;
    }

    public boolean isUnauthorized() {
        return isUnauthorized;
    }

    public boolean isLoadFail() {
        return isLoadFail;
    }

    public boolean isPatchFail() {
        return isPatchFail;
    }

    public void loadShop(Call<DataResponse<Shop>> call, final CallBack<Shop> callBack) {
        loadShopCall = call;
        isUnauthorized = false;
        isNotFound = false;
        isPatchFail = false;
        isLoadFail = false;
        loadShopCall.enqueue(new Callback<DataResponse<Shop>>() {
            @Override
            public void onResponse(Call<DataResponse<Shop>> call, Response<DataResponse<Shop>> response) {
                if (!response.isSuccessful()) {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    // A missing status is treated as a generic load failure, since the enum
                    // valueOf below throws NullPointerException on null.
                    if (errorResponse.getStatus() == null) {
                        isLoadFail = true;
                        callBack.onFailure(null);
                        return;
                    }
                    // Example: an error body with status UNAUTHORIZED sets isUnauthorized, which
                    // lets the caller tell auth, not-found and other failures apart, even though
                    // every failure in this branch passes null to onFailure.
                    switch (ErrorResponse.error.valueOf(errorResponse.getStatus())) {
                        case UNAUTHORIZED:
                            isUnauthorized = true;
                            callBack.onFailure(null);
                            break;

                        case UNKNOWN_REQUEST:               // no such shop
                            isNotFound = true;
                            callBack.onFailure(null);
                            break;
                        default:
                            isLoadFail = true;
                            callBack.onFailure(null);
                            break;
                    }
                    return;
                }

                // A 2xx body whose status is not OK is also counted as a load failure.
                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        Shop data = response.body().getData(); // received shop data
                        callBack.onSuccess(data); // callback with shop data
                        break;
                    default:
                        isLoadFail = true;
                        callBack.onFailure(null);
                        break;
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Shop>> call, Throwable t) {
                // Transport failures pass the localized message rather than null, the only
                // loadShop failure path that carries text.
                if (!call.isCanceled()) {
                    isLoadFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Unlike loadShop, this sets no flags, so the caller sees only onSuccess with the user list or
     * onFailure.
     */
    public void loadShopUsers(Call<DataResponse<List<User>>> call, final CallBack<List<User>> callBack) {
        loadShopUsersCall = call;
        loadShopUsersCall.enqueue(new Callback<DataResponse<List<User>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<User>>> call, Response<DataResponse<List<User>>> response) {
                // error responses carry no body
                if (!response.isSuccessful()) {
                    callBack.onFailure(null);
                    return;
                }

                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        callBack.onSuccess(response.body().getData());
                        break;
                    default:
                        callBack.onFailure(null);
                        break;
                }
            }

            @Override
            public void onFailure(Call<DataResponse<List<User>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Fire-and-forget: both callback bodies are empty, so neither success nor failure reaches the
     * caller and no flag changes.
     */
    public void touchFave(Call<StatusResponse> call) {
        touchFaveCall = call;
        touchFaveCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {

            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void cancelAllRequests() {
        if (loadShopCall != null) {
            loadShopCall.cancel();
        }

        if (loadShopUsersCall != null) {
            loadShopUsersCall.cancel();
        }
    }
}
