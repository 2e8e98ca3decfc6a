/*
 * Wraps prepared Retrofit calls for records, their photos and their likes. Each public method
 * takes a Call built elsewhere, enqueues it, and turns the reply into a CallBack.onSuccess or
 * onFailure. Before a call goes out, the method clears the outcome flags it uses. The response
 * handlers set them again before invoking the callback, so a caller can read isUnauthorized(),
 * isNoMore() and the rest from inside its callback. All methods share one set of flags on the
 * instance, so overlapping requests overwrite each other's flags, and most methods keep their Call
 * in a field so cancelAllRequests() can stop it.
 */
package tw.norratec.gulu.api.records;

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
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Record;
import tw.norratec.gulu.model.RecordPhoto;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.util.LogUtils;

public class RecordApiService extends ApiService {

    private static final String TAG  = LogUtils.makeLogTag(RecordApiService.class);

    /**
     * Latest Call of each kind, kept so cancelAllRequests() can cancel it. A new request of the
     * same kind replaces the reference, so an earlier one still in flight can no longer be
     * canceled from here.
     */
    private Call<DataResponse<List<Record>>> loadRecordsCall;
    private Call<DataResponse<Record>> loadRecordCall;
    private Call<DataResponse<List<RecordPhoto>>> loadRecordPhotosCall;
    private Call<StatusResponse> patchRecordLikeCall;
    private Call<StatusResponse> deleteRecordLikeCall;
    private Call<DataResponse<Map<String, Integer>>> postRecordCall;
    private Call<StatusResponse> postRecordPhotosCall;
    private Call<DataResponse<Map<String, Integer>>> putRecordCall;
    private Call<DataResponse<List<User>>> loadRecordLikesCall;
    private Call<StatusResponse> deleteRecordCall;
    private Call<StatusResponse> deleteRecordPhotoCall;

    /**
     * Outcome flags shared by every request method. Each method resets the ones it owns when it
     * starts and sets one or more in its handler before calling back. Their values therefore
     * describe the most recent request that touched them, which need not be the one whose callback
     * is running if two overlap.
     */
    private boolean isUnauthorized = false;
    private boolean isForbidden = false;
    private boolean isNotFound = false;
    private boolean isLoadFail = false;
    /**
     * Paging marker for the list loaders. Once set, it stays true across further loads, since each
     * OK page ORs into it, until a call passes isReload = true. Several failure paths also set it,
     * so a list stops asking for more pages after an error.
     */
    private boolean noMore = false;
    private boolean isPostFail = false;
    private boolean isPatchFail = false;
    private boolean isDeleteFail = false;

    public RecordApiService(Context context) {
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

    public boolean isNoMore() {
        return noMore;
    }

    public boolean isPostFail() {
        return isPostFail;
    }

    public boolean isPatchFail() { return isPatchFail; }

    public boolean isDeleteFail() { return isDeleteFail; }

    /**
     * Loads one page of records, and isReload starts paging over by clearing noMore. On failure
     * the callback message is the constant's name for the recognized error cases, the raw status
     * for other error constants, the exception text for transport errors, or null.
     */
    public void loadRecords (Call<DataResponse<List<Record>>> call, boolean isReload, final CallBack<List<Record>> callBack){
        // Stored before enqueue so cancelAllRequests() can reach this call while it is in flight.
        this.loadRecordsCall = call;

        // Clears previous outcomes so a stale flag from an earlier request cannot be read as this
        // load's result.
        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isLoadFail = false;

        if(isReload) noMore = false;

        loadRecordsCall.enqueue( new Callback<DataResponse<List<Record>>>(){
            @Override
            public void onResponse(Call<DataResponse<List<Record>>> call, Response<DataResponse<List<Record>>> response) {
                if(response.isSuccessful()){
                    // The body's status string must be the exact name of a StatusResponse.Status
                    // constant, since Enum.valueOf throws IllegalArgumentException for any other
                    // string.
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())){
                        case OK:
                            List<Record> data = response.body().getData();
                            // An empty page marks the end of the list, and OR-ing with the old
                            // value keeps it set once reached. Example: pages of 20, 20, then 0
                            // items leave noMore false, false, then true, and a fourth non-reload
                            // load keeps it true even if it returns items.
                            noMore = data.size() == 0 || noMore;
                            callBack.onSuccess(data);
                            break;
                        // A 2xx reply whose status is not OK counts as a load failure and also
                        // ends paging, so the list does not keep requesting.
                        default:
                            noMore = true;
                            isLoadFail = true;
                            callBack.onFailure(null);
                            break;
                    }
                }
                else{
                    // Non-2xx replies carry their status in the error body instead of the typed
                    // body.
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    // An error body without a status cannot be classified, so it counts as a plain
                    // load failure and paging is left as it was.
                    if (errorResponse.getStatus() == null) {
                        isLoadFail = true;
                        callBack.onFailure(null);
                        return;
                    }
                    switch (ErrorResponse.error.valueOf(errorResponse.getStatus())){
                        // UNAUTHORIZED leaves noMore unchanged, unlike the other classified errors
                        // in this switch.
                        case UNAUTHORIZED:
                            isUnauthorized = true;
                            callBack.onFailure("UNAUTHORIZED");
                            break;
                        case FORBIDDEN:
                            noMore = true;
                            isForbidden = true;
                            callBack.onFailure("FORBIDDEN");
                            break;
                        // UNKNOWN_REQUEST and BAD_REQUEST both map to isNotFound, but the message
                        // passed on still tells them apart.
                        case UNKNOWN_REQUEST:
                            noMore = true;
                            isNotFound = true;
                            callBack.onFailure("UNKNOWN_REQUEST");
                            break;
                        case BAD_REQUEST:
                            noMore = true;
                            isNotFound = true;
                            callBack.onFailure("BAD_REQUEST");
                            break;
                        // Other ErrorResponse.error constants set only isLoadFail and pass the raw
                        // status string through as the message.
                        default:
                            isLoadFail = true;
                            callBack.onFailure(errorResponse.getStatus());
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse<List<Record>>> call, Throwable t) {
                // Retrofit also reports a canceled call through onFailure. That case stays silent,
                // so cancelAllRequests() produces no error callback and no flag.
                if(!call.isCanceled()) {
                    noMore = true;
                    isLoadFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Loads a single record, with no paging. An error status may arrive either in a 2xx body or in
     * the error body, so both branches classify it onto the same flags.
     */
    public void loadRecord (Call<DataResponse<Record>> call, final CallBack<Record> callBack){
        this.loadRecordCall = call;

        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isLoadFail = false;

        loadRecordCall.enqueue( new Callback<DataResponse<Record>>(){
            @Override
            public void onResponse(Call<DataResponse<Record>> call, Response<DataResponse<Record>> response) {
                if(response.isSuccessful()){
                    // Error statuses in a 2xx body map onto the flags, and every non-OK case falls
                    // through to the shared failure tail after the switch.
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())){
                        case OK:
                            callBack.onSuccess(response.body().getData());
                            // Uses return, not break, so the failure tail after the switch runs
                            // only for non-OK statuses.
                            return;
                        case UNAUTHORIZED:
                            isUnauthorized=true;
                            break;
                        case FORBIDDEN:
                            isForbidden = true;
                            break;
                        case UNKNOWN_REQUEST:
                            isNotFound = true;
                            break;
                        default:
                            break;
                    }
                    // Every non-OK 2xx reply is a load failure on top of any specific flag, and
                    // its message is null.
                    isLoadFail = true;
                    callBack.onFailure(null);
                }
                else{
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    isLoadFail = true;
                    // An HTTP 404 sets isNotFound whatever the error body says, and skips the
                    // body's status switch.
                    if (response.code() == 404){
                        isNotFound = true;
                    }
                    else if (errorResponse.getStatus() != null){
                        switch (ErrorResponse.error.valueOf(errorResponse.getStatus())){
                            case UNAUTHORIZED:
                                isUnauthorized = true;
                                break;
                            case FORBIDDEN:
                                isForbidden = true;
                                break;
                            case UNKNOWN_REQUEST:
                                isNotFound = true;
                                break;
                            default:
                                break;
                        }
                    }
                    // Passes the parsed status, which is null when the error body has none, so
                    // callers must accept a null message.
                    callBack.onFailure(errorResponse.getStatus());
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Record>> call, Throwable t) {
                if(!call.isCanceled()) {
                    isLoadFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Loads the users who liked a record. It touches no flags, so callers learn only success or
     * failure. Any non-2xx reply or non-OK status yields onFailure(null).
     */
    public void loadRecordLikes (Call<DataResponse<List<User>>> call, final CallBack<List<User>> callBack){
        this.loadRecordLikesCall = call;

        loadRecordLikesCall.enqueue( new Callback<DataResponse<List<User>>>(){
            @Override
            public void onResponse(Call<DataResponse<List<User>>> call, Response<DataResponse<List<User>>> response) {
                if (!response.isSuccessful()) {
                    callBack.onFailure(null);
                    return;
                }
                switch (StatusResponse.Status.valueOf(response.body().getStatus())){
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
                if(!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Creates a record and reports the new record's id. Validation errors (UNPROCESSABLE_ENTITY)
     * that carry detail go to unprocessableEntityCallback instead of callBack, so callBack hears
     * nothing in that case. Other non-network failures reach callBack with a null message.
     */
    public void postRecord(Call<DataResponse<Map<String, Integer>>> call, final CallBack<Integer> callBack,
                           final UnprocessableEntityErrorHandler.UnprocessableEntityCallback unprocessableEntityCallback) {
        this.postRecordCall = call;

        // isPostFail is also set for a validation error, so callers can check it alongside the
        // separate validation callback.
        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isPostFail = false;

        postRecordCall.enqueue(new Callback<DataResponse<Map<String, Integer>>>() {
            @Override
            public void onResponse(Call<DataResponse<Map<String, Integer>>> call, Response<DataResponse<Map<String, Integer>>> response) {
                if(response.isSuccessful()){
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            // The data map holds the created id under the key id. A data map
                            // {id=42} gives onSuccess(42), and a map without that key gives
                            // onSuccess(null).
                            Integer createdRecordId = response.body().getData().get("id");
                            callBack.onSuccess(createdRecordId);
                            break;
                        default:
                            isPostFail = true;
                            callBack.onFailure(null);
                            break;
                    }
                }else{
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    if (errorResponse.getStatus() == null) {
                        isPostFail = true;
                        callBack.onFailure(null);
                        return;
                    }
                    switch (ErrorResponse.error.valueOf(errorResponse.getStatus())) {
                        case UNAUTHORIZED:
                            isUnauthorized = true;
                            callBack.onFailure(null);
                            break;
                        case FORBIDDEN:
                            isForbidden = true;
                            callBack.onFailure(null);
                            break;
                        case UNKNOWN_REQUEST:
                            isNotFound = true;
                            callBack.onFailure(null);
                            break;
                        // Only the first entry of the error list is reported, as its field and
                        // status strings. With an empty list the failure goes to callBack instead.
                        case UNPROCESSABLE_ENTITY:
                            isPostFail = true;
                            if(errorResponse.getErrors().size() != 0) {
                                // Each error entry comes back as an untyped Map, so its values are
                                // cast to String. An entry missing field or status yields null for
                                // that value.
                                String field = (String) ((Map) errorResponse.getErrors().get(0)).get("field");
                                String status = (String) ((Map) errorResponse.getErrors().get(0)).get("status");
                                UnprocessableEntityErrorHandler.UnprocessableEntityError error = new UnprocessableEntityErrorHandler.UnprocessableEntityError(field, status);
                                unprocessableEntityCallback.onFailed(error);
                            }else{
                                callBack.onFailure(null);
                            }
                            break;
                        default:
                            isPostFail = true;
                            callBack.onFailure(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Map<String, Integer>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    isPostFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Uploads photos for a record. No flags are involved and success carries no data, so onSuccess
     * always receives null.
     */
    public void postRecordPhotos (Call<StatusResponse> call, final CallBack<String> callBack){
        this.postRecordPhotosCall = call;

        postRecordPhotosCall.enqueue( new Callback<StatusResponse>(){
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (!response.isSuccessful()) {
                    callBack.onFailure(null);
                    return;
                }
                switch (StatusResponse.Status.valueOf(response.body().getStatus())){
                    case OK:
                        callBack.onSuccess(null);
                        break;
                    default:
                        callBack.onFailure(null);
                        break;
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if(!call.isCanceled()) {
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Updates a record and reports its id from the data map, like postRecord. It reuses
     * isPostFail, so starting either method clears the other's failure. It has no separate
     * validation path: an UNPROCESSABLE_ENTITY reply is just a failure whose message is the error
     * body's status string.
     */
    public void putRecord(Call<DataResponse<Map<String, Integer>>> call, final CallBack<Integer> callBack) {

        this.putRecordCall = call;

        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isPostFail = false;

        putRecordCall.enqueue(new Callback<DataResponse<Map<String, Integer>>>() {
            @Override
            public void onResponse(Call<DataResponse<Map<String, Integer>>> call, Response<DataResponse<Map<String, Integer>>> response) {
                if (!response.isSuccessful()) {
                    isPostFail = true;
                    // The failure message is the error body's own status string.
                    callBack.onFailure(ErrorUtils.parseError(response).getStatus());
                    return;
                }
                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        callBack.onSuccess(response.body().getData().get("id"));
                        break;
                    default:
                        isPostFail = true;
                        // Unlike postRecord, the failure message here is the body's status string
                        // rather than null.
                        callBack.onFailure(response.body().getStatus());
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Map<String, Integer>>> call, Throwable t) {
                if (call.isCanceled()) return;
                isPostFail = true;
                callBack.onFailure(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Deletes a record. A non-OK status inside a 2xx reply calls onFailure(null) without setting
     * isDeleteFail. Only non-2xx replies and uncanceled transport failures set that flag.
     */
    public void deleteRecord (Call<StatusResponse> call, final CallBack<?> callBack){
        this.isUnauthorized = false;
        this.isForbidden = false;
        this.isNotFound = false;
        this.isDeleteFail = false;
        this.deleteRecordCall = call;

        deleteRecordCall.enqueue( new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if(response.isSuccessful()){
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())){
                        case OK:
                            callBack.onSuccess(null);
                            break;
                        default:
                            callBack.onFailure(null);
                            break;
                    }
                }else{
                    // The error-body status is first mapped to a specific flag. Then isDeleteFail
                    // is set for every classified case and the status string is passed on as the
                    // message.
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    if (errorResponse.getStatus() == null) {
                        isDeleteFail = true;
                        callBack.onFailure(null);
                        return;
                    }
                    switch (ErrorResponse.error.valueOf(errorResponse.getStatus())){
                        case UNAUTHORIZED:
                            isUnauthorized=true;
                            break;
                        case FORBIDDEN:
                            isForbidden = true;
                            break;
                        case UNKNOWN_REQUEST:
                            isNotFound = true;
                            break;
                        default:
                            break;
                    }
                    isDeleteFail = true;
                    callBack.onFailure(errorResponse.getStatus());
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if(!call.isCanceled()) {
                    isDeleteFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Deletes one photo of a record without touching any flags; only its Call is kept for
     * cancelAllRequests().
     */
    public void deleteRecordPhoto(Call<StatusResponse> call, final CallBack<String> callBack) {
        deleteRecordPhotoCall = call;

        deleteRecordPhotoCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (!response.isSuccessful()) {
                    callBack.onFailure(null);
                    return;
                }
                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        // On success the callback receives the status string itself, which is OK
                        // here because valueOf matched that constant.
                        callBack.onSuccess(response.body().getStatus());
                        break;
                    default:
                        callBack.onFailure(null);
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                // Transport failures report a null message here, not the exception text.
                if (!call.isCanceled()) callBack.onFailure(null);
            }
        });
    }

    /**
     * Loads one page of a record's photos with the same noMore rule as loadRecords, but its
     * failure paths differ. A non-OK 2xx status or any error-body status leaves noMore unchanged
     * and gives a null message. Only a transport failure ends paging.
     */
    public void loadRecordPhotos(Call<DataResponse<List<RecordPhoto>>> call, boolean isReload, final CallBack<List<RecordPhoto>> callBack) {
        this.loadRecordPhotosCall = call;

        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isLoadFail = false;

        if(isReload) noMore = false;

        loadRecordPhotosCall.enqueue(new Callback<DataResponse<List<RecordPhoto>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<RecordPhoto>>> call, Response<DataResponse<List<RecordPhoto>>> response) {
                if(response.isSuccessful()) {
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            List<RecordPhoto> data = response.body().getData();
                            // Example: after a reload, a page of 12 photos leaves noMore false,
                            // and a later empty page sets it.
                            noMore = data.size() == 0 || noMore;
                            callBack.onSuccess(data);
                            break;
                        default:
                            isLoadFail = true;
                            callBack.onFailure(null);
                            break;
                    }
                }else{
                    ErrorResponse errorResponse = ErrorUtils.parseError(response);
                    if (errorResponse.getStatus() == null) {
                        isLoadFail = true;
                        callBack.onFailure(null);
                        return;
                    }
                    switch (ErrorResponse.error.valueOf(errorResponse.getStatus())) {
                        case UNAUTHORIZED:
                            isUnauthorized = true;
                            callBack.onFailure(null);
                            break;
                        case FORBIDDEN:
                            isForbidden = true;
                            callBack.onFailure(null);
                            break;
                        case UNKNOWN_REQUEST:
                            isNotFound = true;
                            callBack.onFailure(null);
                            break;
                        default:
                            isLoadFail = true;
                            callBack.onFailure(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse<List<RecordPhoto>>> call, Throwable t) {
                if(!call.isCanceled()) {
                    noMore = true;
                    isLoadFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Loads one page of a shop's records. Its Call is not kept in a field, so cancelAllRequests()
     * does not cancel it. Success and error replies are folded into one status string and
     * classified by a single switch.
     */
    public void loadShopRecords(Call<DataResponse<List<Record>>> call, boolean isReload, final CallBack<List<Record>> callBack) {

        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isLoadFail = false;

        if (isReload) noMore = false;

        call.enqueue(new Callback<DataResponse<List<Record>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<Record>>> call, Response<DataResponse<List<Record>>> response) {
                // A non-2xx reply carries its status in the error body, with the same names.
                String status = response.isSuccessful() ? response.body().getStatus() : ErrorUtils.parseError(response).getStatus();
                if (status == null) {
                    isLoadFail = true;
                    callBack.onFailure(null);
                    return;
                }
                switch (StatusResponse.Status.valueOf(status)) {
                    case OK:
                        // Follows the same noMore rule as loadRecords: an empty page ends paging
                        // until a reload.
                        List<Record> data = response.body().getData();
                        noMore = data.size() == 0 || noMore;
                        callBack.onSuccess(data);
                        return;
                    case UNAUTHORIZED:
                        isUnauthorized=true;
                        break;
                    case FORBIDDEN:
                        isForbidden = true;
                        break;
                    case UNKNOWN_REQUEST:
                        isNotFound = true;
                        break;
                    default:
                        break;
                }
                // Every non-OK status, with or without a specific flag, ends here as a load
                // failure with a null message, and noMore is left as it was.
                isLoadFail = true;
                callBack.onFailure(null);
            }

            @Override
            public void onFailure(Call<DataResponse<List<Record>>> call, Throwable t) {
                // There is no isCanceled check here. Any transport failure, including a cancel,
                // ends paging and sets isLoadFail before the exception message is reported.
                noMore = true;
                isLoadFail = true;
                callBack.onFailure(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Loads one page of photos with the same flow as loadShopRecords, typed for Photo. This Call
     * is likewise not kept for cancelAllRequests().
     */
    public void loadPhotos(Call<DataResponse<List<Photo>>> call, boolean isReload, final CallBack<List<Photo>> callBack) {

        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isLoadFail = false;

        if (isReload) noMore = false;

        call.enqueue(new Callback<DataResponse<List<Photo>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<Photo>>> call, Response<DataResponse<List<Photo>>> response) {
                // A non-2xx reply carries its status in the error body, with the same names.
                String status = response.isSuccessful() ? response.body().getStatus() : ErrorUtils.parseError(response).getStatus();
                if (status == null) {
                    isLoadFail = true;
                    callBack.onFailure(null);
                    return;
                }
                switch (StatusResponse.Status.valueOf(status)) {
                    case OK:
                        List<Photo> data = response.body().getData();
                        noMore = data.size() == 0 || noMore;
                        callBack.onSuccess(data);
                        return;
                    case UNAUTHORIZED:
                        isUnauthorized=true;
                        break;
                    case FORBIDDEN:
                        isForbidden = true;
                        break;
                    case UNKNOWN_REQUEST:
                        isNotFound = true;
                        break;
                    default:
                        break;
                }
                isLoadFail = true;
                callBack.onFailure(null);
            }

            @Override
            public void onFailure(Call<DataResponse<List<Photo>>> call, Throwable t) {
                noMore = true;
                isLoadFail = true;
                callBack.onFailure(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Likes a record. callBack is optional and every use of it is guarded, so passing null still
     * runs the request and records the outcome in the flags. A successful like calls
     * onSuccess(null).
     */
    public void patchRecordLike (Call<StatusResponse> call, @Nullable final CallBack<?> callBack){
        this.patchRecordLikeCall = call;

        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isPatchFail = false;

        patchRecordLikeCall.enqueue( new Callback<StatusResponse>(){
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // A non-2xx reply carries its status in the error body, with the same names.
                String status = response.isSuccessful() ? response.body().getStatus() : ErrorUtils.parseError(response).getStatus();
                if (status == null) {
                    isPatchFail = true;
                    if(callBack != null) callBack.onFailure(null);
                    return;
                }
                switch (StatusResponse.Status.valueOf(status)){
                    case OK:
                        if(callBack != null)callBack.onSuccess(null);
                        return;
                    case UNAUTHORIZED:
                        isUnauthorized=true;
                        break;
                    case FORBIDDEN:
                        isForbidden = true;
                        break;
                    case UNKNOWN_REQUEST:
                        isNotFound = true;
                        break;
                    default:
                        break;
                }
                // Any non-OK status sets isPatchFail after its specific flag. So isPatchFail ends
                // true on every failure path and stays false only on OK or after a cancel.
                isPatchFail = true;
                if(callBack != null) callBack.onFailure(null);
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if(!call.isCanceled()) {
                    isPatchFail = true;
                    if(callBack != null)callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Removes a like with the same flow as patchRecordLike, but records failure in isDeleteFail.
     * deleteRecord uses that same flag, so either request can overwrite the other's result.
     */
    public void deleteRecordLike (Call<StatusResponse> call,@Nullable final CallBack<?> callBack){
        this.deleteRecordLikeCall = call;

        isUnauthorized = false;
        isForbidden = false;
        isNotFound = false;
        isDeleteFail = false;

        deleteRecordLikeCall.enqueue( new Callback<StatusResponse>(){
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // A non-2xx reply carries its status in the error body, with the same names.
                String status = response.isSuccessful() ? response.body().getStatus() : ErrorUtils.parseError(response).getStatus();
                if (status == null) {
                    isDeleteFail = true;
                    if(callBack != null) callBack.onFailure(null);
                    return;
                }
                switch (StatusResponse.Status.valueOf(status)){
                    case OK:
                        if(callBack != null) callBack.onSuccess(null);
                        return;
                    case UNAUTHORIZED:
                        isUnauthorized=true;
                        break;
                    case FORBIDDEN:
                        isForbidden = true;
                        break;
                    case UNKNOWN_REQUEST:
                        isNotFound = true;
                        break;
                    default:
                        break;
                }
                isDeleteFail = true;
                if(callBack != null) callBack.onFailure(null);
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                if(!call.isCanceled()) {
                    isDeleteFail = true;
                    if(callBack != null) callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });

    }


    /**
     * Cancels each stored call that is not null; each field holds only the latest call of its
     * kind. Handlers that check isCanceled then stay silent, so no callback fires for those calls.
     * Calls from loadShopRecords and loadPhotos are not stored and are not canceled here.
     */
    @Override
    public void cancelAllRequests() {
        if (loadRecordsCall != null) loadRecordsCall.cancel();
        if (loadRecordCall != null) loadRecordCall.cancel();
        if (loadRecordPhotosCall != null) loadRecordPhotosCall.cancel();
        if (patchRecordLikeCall != null) patchRecordLikeCall.cancel();
        if (deleteRecordLikeCall != null) deleteRecordLikeCall.cancel();
        if (postRecordCall != null) postRecordCall.cancel();
        if (postRecordPhotosCall != null) postRecordPhotosCall.cancel();
        if (deleteRecordPhotoCall != null) deleteRecordPhotoCall.cancel();
        if (loadRecordLikesCall != null) loadRecordLikesCall.cancel();
        if (putRecordCall != null) putRecordCall.cancel();
        if (deleteRecordCall != null) deleteRecordCall.cancel();
    }

}
