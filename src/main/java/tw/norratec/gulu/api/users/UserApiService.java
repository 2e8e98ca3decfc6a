/*
 * Runs UserApi calls asynchronously and turns each reply into a CallBack success or failure. It
 * records why the last attempt failed in flags the caller reads afterwards. Each method stores its
 * Call in a field, enqueues it, and checks first the HTTP result and then the body's status
 * string; only OK reaches onSuccess. loadProfile and loadUserFollowers reset the error flags
 * first, and on non-2xx replies they parse the error body through ErrorUtils to tell the error
 * kinds apart. cancelAllRequests cancels the stored calls, and cancelled calls report nothing.
 */
package tw.norratec.gulu.api.users;

import android.content.Context;
import android.support.annotation.Nullable;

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
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.util.LogUtils;

public class UserApiService extends ApiService {

    /**
     * Each field holds the latest Call of one operation and is null until that operation first
     * runs. cancelAllRequests null-checks every field, userCall included.
     */
    @Nullable
    private Call<DataResponse<Map<String, String>>> deleteUserCall;

    @Nullable
    private Call<DataResponse<List<User>>> loadUserFollowersCall;

    @Nullable
    private Call<DataResponse<List<User>>> loadUserFollowingCall;

    @Nullable
    private Call<DataResponse<Map<String, String>>> patchUserCall;

    private Call<DataResponse<User>> userCall;

    public UserApiService(Context context) {
        super(context);
    }

    /**
     * Set by loadProfile when the error body's status is UNAUTHORIZED.
     */
    private boolean isUnauthorized = false;

    public boolean isUnauthorized() {
        return isUnauthorized;
    }

    /**
     * Set only by loadUserFollowers, when the error body's status is FORBIDDEN.
     */
    private boolean isForbidden = false;

    public boolean isForbidden() {
        return isForbidden;
    }

    /**
     * Set by loadProfile when the error body's status is UNKNOWN_REQUEST, which is treated as the
     * user not existing.
     */
    private boolean isNotFound = false;

    public boolean isNotFound() {
        return isNotFound;
    }

    /**
     * Set by loadProfile for a non-OK body status, an error body without a status, an unmapped
     * error status or a transport failure.
     */
    private boolean isLoadFail = false;

    public boolean isLoadFail() {
        return isLoadFail;
    }

    private boolean noMore = false;

    public boolean isNoMore() {
        return noMore;
    }

    private boolean isUpdateFail = false;

    public boolean isUpdateFail() {
        return isUpdateFail;
    }


    /**
     * Load profile
     *
     * @param call
     * @param callBack
     */
    public void loadProfile(Call<DataResponse<User>> call, final CallBack<User> callBack) {

        // All four flags are cleared before the request so they describe only this attempt.
        // loadUserFollowers clears the same four, so the most recent of the two requests
        // determines what the flags show.
        userCall = call;
        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isLoadFail = false;
        userCall.enqueue(new Callback<DataResponse<User>>() {
            @Override
            public void onResponse(Call<DataResponse<User>> call, Response<DataResponse<User>> response) {
                // isSuccessful means a 2xx code. Only then does body() hold a parsed DataResponse;
                // otherwise the reply is read through the error body.
                if (response.isSuccessful()) {
                    // success
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            User user = response.body().getData();
                            callBack.onSuccess(user);
                            break;
                        default:
                            isLoadFail = true;
                            callBack.onFailure(null);
                            break;
                    }
                } else {
                    // non-2xx status code
                    ErrorResponse error = ErrorUtils.parseError(response);
                    // ErrorUtils.parseError converts the error body into an ErrorResponse. If that
                    // has no status, there is nothing to match, so the reply counts as a general
                    // load failure.
                    if (error.getStatus() == null) {
                        isLoadFail = true;
                        callBack.onFailure(null);
                        return;
                    }

                    // Maps the error name to one flag. For example, UNKNOWN_REQUEST sets
                    // isNotFound, UNAUTHORIZED sets isUnauthorized, and any other name, FORBIDDEN
                    // included, sets isLoadFail. A name that matches no constant makes valueOf
                    // throw.
                    switch (ErrorResponse.error.valueOf(error.getStatus())) {
                        case UNKNOWN_REQUEST:
                            isNotFound = true;
                            callBack.onFailure(null);
                            break;
                        case UNAUTHORIZED:
                            isUnauthorized = true;
                            callBack.onFailure(null);
                            break;
                        default:
                            isLoadFail = true;
                            callBack.onFailure(null);
                            break;
                    }

                    // Logged after the callback has run, and only for errors that carried a
                    // status.
                    LogUtils.LOGE("UserApiService", "error = " + error.getStatus());
                }
            }

            @Override
            public void onFailure(Call<DataResponse<User>> call, Throwable t) {
                // A cancelled call reaches onFailure too, so the flag and callback are skipped for
                // it.
                if (!call.isCanceled()) {
                    isLoadFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Load user following list
     *
     * @param call
     * @param callBack
     */
    public void loadUserFollowing(Call<DataResponse<List<User>>> call, final CallBack<List<User>> callBack) {

        // Touches no flags, so its failures are visible only through callBack.
        loadUserFollowingCall = call;
        loadUserFollowingCall.enqueue(new Callback<DataResponse<List<User>>>() {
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
     * Load user follower list
     *
     * @param call
     * @param callBack
     */
    public void loadUserFollowers(Call<DataResponse<List<User>>> call, final CallBack<List<User>> callBack) {

        // Clears the same flags as loadProfile, even though its error handling sets only
        // isForbidden.
        loadUserFollowersCall = call;
        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isLoadFail = false;
        loadUserFollowersCall.enqueue(new Callback<DataResponse<List<User>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<User>>> call, Response<DataResponse<List<User>>> response) {
                if (response.isSuccessful()) {
                    // success
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            callBack.onSuccess(response.body().getData());
                            break;
                        default:
                            callBack.onFailure(null);
                            break;
                    }
                } else {
                    // non-2xx status code
                    ErrorResponse error = ErrorUtils.parseError(response);
                    // An error body without a status ends as a plain failure with no flag set.
                    if (error.getStatus() == null) {
                        callBack.onFailure(null);
                        return;
                    }

                    // Only FORBIDDEN is singled out. Every other error status produces the same
                    // flagless onFailure(null).
                    switch (ErrorResponse.error.valueOf(error.getStatus())) {
                        case FORBIDDEN:
                            isForbidden = true;
                            callBack.onFailure(null);
                            break;
                        default:
                            callBack.onFailure(null);
                            break;
                    }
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
     * Update user status
     *
     * @param call
     * @param callBack
     */
    public void patchUser(Call<DataResponse<Map<String, String>>> call, final CallBack<User.Status> callBack) {
        // On OK, the reply map's "status" value is converted with User.Status.valueOf, so it must
        // match a constant name exactly, case included; a missing entry or unmatched name throws
        // instead of reaching the callback.
        patchUserCall = call;
        patchUserCall.enqueue(new Callback<DataResponse<Map<String, String>>>() {
            @Override
            public void onResponse(Call<DataResponse<Map<String, String>>> call, Response<DataResponse<Map<String, String>>> response) {
                if (!response.isSuccessful()) {
                    callBack.onFailure(null);
                    return;
                }
                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        User.Status status = User.Status.valueOf(response.body().getData().get("status"));
                        callBack.onSuccess(status);
                        break;
                    default:
                        callBack.onFailure(null);
                        break;
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Map<String, String>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Delete User
     *
     * @param call
     * @param callBack
     */
    public void deleteUser(Call<DataResponse<Map<String, String>>> call, final CallBack<User.Status> callBack) {
        // Parses the reply like patchUser: the "status" entry of the data map becomes the
        // User.Status passed to onSuccess.
        deleteUserCall = call;
        deleteUserCall.enqueue(new Callback<DataResponse<Map<String, String>>>() {
            @Override
            public void onResponse(Call<DataResponse<Map<String, String>>> call, Response<DataResponse<Map<String, String>>> response) {
                if (!response.isSuccessful()) {
                    callBack.onFailure(null);
                    return;
                }
                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        User.Status status = User.Status.valueOf(response.body().getData().get("status"));
                        callBack.onSuccess(status);
                        break;
                    default:
                        callBack.onFailure(null);
                        break;
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Map<String, String>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Cancel all service calls
     */
    @Override
    public void cancelAllRequests() {

        // Each cancel triggers the call's onFailure with isCanceled true, which every handler
        // above ignores. As a result, cancelling produces no callback and no flag change.
        if (userCall != null) {
            userCall.cancel();
        }

        if (loadUserFollowersCall != null) {
            loadUserFollowersCall.cancel();
        }

        if (loadUserFollowingCall != null) {
            loadUserFollowingCall.cancel();
        }

        if (patchUserCall != null) {
            patchUserCall.cancel();
        }

        if (deleteUserCall != null) {
            deleteUserCall.cancel();
        }

    }
}
