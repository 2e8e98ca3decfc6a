/*
 * Wraps the Retrofit calls for the current user's profile, follow lists, follow requests and
 * suggestions, profile edits, photo upload and device registration. Each method keeps the call it
 * is given in a field, enqueues it and turns the reply into CallBack.onSuccess or onFailure. A 2xx
 * body whose status names StatusResponse.Status.OK succeeds, and anything else fails, sometimes
 * with a status string or an error message. loadProfile and postMePhoto also set flags that
 * callers can read through the getters once onFailure fires. cancelAllRequests cancels every
 * stored call, and a call cancelled before it completes reports nothing to its CallBack.
 */
package tw.norratec.gulu.api.me;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.norratec.gulu.UnprocessableEntityErrorHandler;
import tw.norratec.gulu.api.ApiService;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.ErrorResponse;
import tw.norratec.gulu.api.ErrorUtils;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.model.User;

/**
 * Built with a Context that goes straight to ApiService; all request state lives in the fields
 * below.
 */
public class MeApiService extends ApiService {
    /**
     * Each call field keeps only the latest call of its kind so cancelAllRequests can reach it. A
     * new request replaces the reference without cancelling the earlier call, which can then no
     * longer be cancelled from here.
     */
    @Nullable
    private Call<DataResponse<User>> loadProfileCall;
    @Nullable
    private Call<DataResponse<List<User>>> loadMeFollowingCall;
    @Nullable
    private Call<DataResponse<List<User>>> loadMeFollowersCall;
    @Nullable
    private Call<StatusResponse> patchMeCall, postMePhotoCall;
    @Nullable
    private Call<DataResponse<List<User>>> getMeFollowingSuggestsCall;
    @Nullable
    private Call<DataResponse<List<User>>> getMeFollowingRequestCall;
    @Nullable
    private Call<StatusResponse> postMeDeviceCall;
    /**
     * These flags describe the last loadProfile or postMePhoto. Read them inside or after
     * onFailure to learn why the call failed, since onFailure itself passes only null or a
     * message.
     */
    private boolean isUnauthorized = false;
    private boolean isForbidden = false;
    private boolean isNotFound = false;
    private boolean isLoadFail = false;
    private boolean isUpdateFail = false;
    private boolean isPostFail = false;

    public MeApiService(Context context) {
        super(context);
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

    public boolean isUpdateFail() {
        return isUpdateFail;
    }

    public boolean isPostFail() {
        return isPostFail;
    }

    /**
     * The four flags are reset before enqueueing, so once this call fails at most one of them
     * reflects the cause.
     */
    public void loadProfile(Call<DataResponse<User>> call, final CallBack<User> callBack) {
        loadProfileCall = call;
        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isLoadFail = false;
        loadProfileCall.enqueue(new Callback<DataResponse<User>>() {
            @Override
            public void onResponse(Call<DataResponse<User>> call, Response<DataResponse<User>> response) {
                if (response.isSuccessful()) {
                    // Status.valueOf needs the body's status string to match a constant name
                    // exactly. Any constant other than OK falls to default, which sets isLoadFail
                    // and fails with null.
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            User data = response.body().getData();
                            callBack.onSuccess(data);
                            break;
                        default:
                            isLoadFail = true;
                            callBack.onFailure(null);
                            break;
                    }

                } else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    if (errorResponse.getStatus() != null) {
                        // The parsed error status picks the flag: "UNAUTHORIZED" sets
                        // isUnauthorized, "UNKNOWN_REQUEST" sets isNotFound, and any other
                        // constant sets isLoadFail. Every branch then fails with null.
                        switch (ErrorResponse.error.valueOf(errorResponse.getStatus())) {
                            case UNAUTHORIZED:
                                isUnauthorized = true;
                                callBack.onFailure(null);
                                break;
                            case UNKNOWN_REQUEST:
                                isNotFound = true;
                                callBack.onFailure(null);
                                break;
                            default:
                                isLoadFail = true;
                                callBack.onFailure(null);
                                break;
                        }
                    } else {
                        // With no status in the error body, the failure carries no flag, so all
                        // four getters still return false.
                        callBack.onFailure(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse<User>> call, Throwable t) {
                // A cancelled call sets no flag and skips the callback. A transport failure sets
                // isLoadFail and passes on the throwable's localized message.
                if (!call.isCanceled()) {
                    isLoadFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }


    /**
     * Any non-2xx reply fails with null without parsing the error body, and no flag is touched. A
     * 2xx reply succeeds with the page's user list only when its status is OK.
     */
    public void loadMeFollowing(Call<DataResponse<List<User>>> call, final CallBack<List<User>> callBack) {
        loadMeFollowingCall = call;
        loadMeFollowingCall.enqueue(new Callback<DataResponse<List<User>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<User>>> call, Response<DataResponse<List<User>>> response) {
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
     * A validation error goes to unprocessableEntityCallback instead of callBack, so each call
     * that is not cancelled notifies exactly one of the two.
     */
    public void patchMe(Call<StatusResponse> call,
                        final CallBack<String> callBack,
                        final UnprocessableEntityErrorHandler.UnprocessableEntityCallback unprocessableEntityCallback) {
        patchMeCall = call;
        patchMeCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            // Success hands back the status string itself, which in this branch is
                            // always the OK name.
                            callBack.onSuccess(response.body().getStatus());
                            break;
                        default:
                            callBack.onFailure(response.body().getStatus());
                            break;
                    }
                } else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    if (errorResponse.getStatus() == null) {
                        callBack.onFailure(null);
                        return;
                    }
                    switch (ErrorResponse.error.valueOf(errorResponse.getStatus())) {
                        case UNPROCESSABLE_ENTITY:
                            // Only the first entry of the errors list is read. Each entry is
                            // handled as a raw Map, and its "field" and "status" values are cast
                            // to String.
                            String field = (String) ((Map) errorResponse.getErrors().get(0)).get("field");
                            String status = (String) ((Map) errorResponse.getErrors().get(0)).get("status");
                            UnprocessableEntityErrorHandler.UnprocessableEntityError unprocessableEntityError
                                    = new UnprocessableEntityErrorHandler.UnprocessableEntityError(field, status);
                            unprocessableEntityCallback.onFailed(unprocessableEntityError);
                            break;
                        default:
                            callBack.onFailure(errorResponse.getStatus());
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                // A cancelled call reports nothing.
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }


    /**
     * Same flow as loadMeFollowing, applied to the followers list: a non-2xx reply or a non-OK
     * status fails with null and sets no flag.
     */
    public void loadMeFollowers(Call<DataResponse<List<User>>> call, final CallBack<List<User>> callBack) {
        loadMeFollowersCall = call;
        loadMeFollowersCall.enqueue(new Callback<DataResponse<List<User>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<User>>> call, Response<DataResponse<List<User>>> response) {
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
     * isPostFail turns true on an HTTP error, a non-OK status or a transport failure, but stays
     * false when the call is cancelled.
     */
    public void postMePhoto(Call<StatusResponse> call, final CallBack<String> callBack) {
        postMePhotoCall = call;
        // The flag is reset before enqueueing, so a failure left over from an earlier upload does
        // not show through.
        isPostFail = false;
        postMePhotoCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            callBack.onSuccess(response.body().getStatus());
                            break;
                        default:
                            isPostFail = true;
                            callBack.onFailure(response.body().getStatus());
                            break;
                    }

                } else {
                    isPostFail = true;
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    // The parsed error status is passed on as the message and may be null when the
                    // error body has none.
                    callBack.onFailure(errorResponse.getStatus());
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    isPostFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Unlike loadMeFollowing, failures here pass a status string: the body's non-OK status, or the
     * parsed error status for a non-2xx reply.
     */
    public void getMeFollowingSuggests(Call<DataResponse<List<User>>> call, final CallBack<List<User>> callBack) {
        getMeFollowingSuggestsCall = call;
        getMeFollowingSuggestsCall.enqueue(new Callback<DataResponse<List<User>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<User>>> call, Response<DataResponse<List<User>>> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            callBack.onSuccess(response.body().getData());
                            break;
                        default:
                            callBack.onFailure(response.body().getStatus());
                            break;
                    }

                } else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    callBack.onFailure(errorResponse.getStatus());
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
     * Reports the same way as getMeFollowingSuggests, applied to pending follow requests.
     */
    public void getMeFollowingRequest(Call<DataResponse<List<User>>> call, final CallBack<List<User>> callBack) {
        getMeFollowingRequestCall = call;
        getMeFollowingRequestCall.enqueue(new Callback<DataResponse<List<User>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<User>>> call, Response<DataResponse<List<User>>> response) {
                if (response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            callBack.onSuccess(response.body().getData());
                            break;
                        default:
                            callBack.onFailure(response.body().getStatus());
                            break;
                    }
                } else {
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    callBack.onFailure(errorResponse.getStatus());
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
     * Fire-and-forget: both handlers are empty, so neither the reply nor a failure reaches any
     * caller. The call is kept only so cancelAllRequests can stop it.
     */
    public void postMeDevice(Call<StatusResponse> call) {
        postMeDeviceCall = call;
        postMeDeviceCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {

            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {

            }
        });
    }


    /**
     * Each field stays null until its method first runs, hence the null checks. Cancelling a
     * stored call makes its onFailure see isCanceled and stay silent, and cancelling a call that
     * has already finished has no effect.
     */
    @Override
    public void cancelAllRequests() {

        if (loadProfileCall != null){
            loadProfileCall.cancel();
        }
        if (loadMeFollowingCall != null) {
            loadMeFollowingCall.cancel();
        }

        if (loadMeFollowersCall != null) {
            loadMeFollowersCall.cancel();
        }

        if (patchMeCall != null) {
            patchMeCall.cancel();
        }

        if (postMePhotoCall != null) {
            postMePhotoCall.cancel();
        }

        if (getMeFollowingSuggestsCall != null) {
            getMeFollowingSuggestsCall.cancel();
        }

        if (getMeFollowingRequestCall != null) {
            getMeFollowingRequestCall.cancel();
        }

        if (postMeDeviceCall != null) {
            postMeDeviceCall.cancel();
        }
    }

}
