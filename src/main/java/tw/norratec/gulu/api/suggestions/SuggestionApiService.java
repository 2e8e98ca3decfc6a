/*
 * Runs SuggestionApi calls asynchronously and reports each outcome through a CallBack, while also
 * recording failure in per-operation flags that the caller can read after the callback fires.
 * Every method follows the same sequence: store the Call, reset its flag, enqueue, then check the
 * HTTP result and the body's status string. Only an OK status reaches onSuccess. cancelAllRequests
 * cancels the stored calls, and each handler ignores the failure callback that a cancelled call
 * produces.
 */
package tw.norratec.gulu.api.suggestions;

import android.content.Context;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.norratec.gulu.api.ApiService;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.ErrorUtils;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.Suggestion;

public class SuggestionApiService extends ApiService{

    /**
     * Each field holds the most recent Call of its kind so cancelAllRequests can reach it. A new
     * request overwrites the reference, so an earlier in-flight call of the same kind can no
     * longer be cancelled from here.
     */
    private Call<DataResponse> deleteSuggestionCall;
    private Call<DataResponse<List<Shop>>> loadSuggestionShopsCall;
    private Call<DataResponse<Suggestion>> loadSuggestionsCall;
    private Call<DataResponse> postSuggestionCall;

    public SuggestionApiService(Context context) {
        super(context);
    }

    /**
     * Reset to false when loadSuggestions starts, and set true when the server answers with a
     * non-OK status or the request fails in transport.
     */
    private boolean isLoadFail = false;

    public boolean isLoadFail() {
        return isLoadFail;
    }

    /**
     * Shared by loadSuggestionShops and postSuggestion: each resets it on start, so it reflects
     * whichever of the two ran last.
     */
    private boolean isPostFail = false;

    public boolean isPostFail() {
        return isPostFail;
    }

    /**
     * Reset when deleteSuggestion starts, and set true on a non-2xx reply, a non-OK status or a
     * transport error.
     */
    private boolean isDeleteFail = false;

    public boolean isDeleteFail() {
        return isDeleteFail;
    }

    /**
     * Delivers the suggestion data on OK. Any other outcome calls onFailure, with the throwable's
     * message only for transport errors. callBack must not be null here, unlike in the post and
     * delete methods.
     */
    public void loadSuggestions(Call<DataResponse<Suggestion>> call, final CallBack<Suggestion>
            callBack) {
        loadSuggestionsCall = call;
        isLoadFail = false;
        loadSuggestionsCall.enqueue(new Callback<DataResponse<Suggestion>>() {
            @Override
            public void onResponse(Call<DataResponse<Suggestion>> call,
                                   Response<DataResponse<Suggestion>> response) {

                // Retrofit leaves body() null for non-2xx replies, so this check sends HTTP errors
                // to onFailure before any status is read.
                if (response.body() != null) {
                    // valueOf turns the status string into the enum constant of the same name; a
                    // string matching no constant throws IllegalArgumentException inside the
                    // callback.
                    switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                        case OK:
                            callBack.onSuccess(response.body().getData());
                            break;
                        default:
                            isLoadFail = true;
                            callBack.onFailure(null);
                            break;
                    }
                } else {
                    callBack.onFailure(null);
                }

            }

            @Override
            public void onFailure(Call<DataResponse<Suggestion>> call, Throwable t) {
                // cancelAllRequests makes Retrofit call onFailure on the cancelled call. Skipping
                // that case keeps a cancelled request from being reported as a failure.
                if (!call.isCanceled()) {
                    isLoadFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }

        });
    }


    /**
     * Load shops of a suggestion
     *
     * @param call
     * @param callBack
     */
    public void loadSuggestionShops(Call<DataResponse<List<Shop>>> call, final CallBack<List<Shop>> callBack) {
        // This method uses isPostFail rather than a load flag, so it and postSuggestion share one
        // failure indicator.
        loadSuggestionShopsCall = call;
        isPostFail = false;
        loadSuggestionShopsCall.enqueue(new Callback<DataResponse<List<Shop>>>() {
            @Override
            public void onResponse(Call<DataResponse<List<Shop>>> call, Response<DataResponse<List<Shop>>> response) {
                // A non-2xx reply has no parsed body, so the method returns here before
                // response.body() is dereferenced.
                if (!response.isSuccessful()) {
                    isPostFail = true;
                    callBack.onFailure(null);
                    return;
                }
                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        callBack.onSuccess(response.body().getData());
                        break;
                    default:
                        isPostFail = true;
                        callBack.onFailure(null);
                        break;
                }
            }

            @Override
            public void onFailure(Call<DataResponse<List<Shop>>> call, Throwable t) {
                if (!call.isCanceled()) {
                    isPostFail = true;
                    callBack.onFailure(t.getLocalizedMessage());
                }
            }
        });
    }


    /**
     * callBack may be null for fire-and-forget posts, which is why every use is guarded. On
     * success it receives null, because the reply carries no data the caller needs.
     */
    public void postSuggestion(Call<DataResponse> call, final CallBack callBack) {
        postSuggestionCall = call;
        isPostFail = false;
        postSuggestionCall.enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                if (!response.isSuccessful()) {
                    isPostFail = true;
                    if (callBack != null) {
                        callBack.onFailure(null);
                    }
                    return;
                }
                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        if (callBack != null)
                            callBack.onSuccess(null);
                        break;
                    default:
                        isPostFail = true;
                        if (callBack != null) {
                            callBack.onFailure(null);
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                // Unlike the load methods, a transport error is passed on as onFailure(null), not
                // with the throwable's message.
                if (!call.isCanceled()) {
                    isPostFail = true;
                    if (callBack != null) {
                        callBack.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * Mirrors postSuggestion in shape, including the null-tolerant callBack, but records its
     * failures in isDeleteFail.
     */
    public void deleteSuggestion(Call<DataResponse> call, final CallBack callBack) {
        deleteSuggestionCall = call;
        isDeleteFail = false;
        deleteSuggestionCall.enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                if (!response.isSuccessful()) {
                    isDeleteFail = true;
                    if (callBack != null) {
                        callBack.onFailure(null);
                    }
                    return;
                }
                switch (StatusResponse.Status.valueOf(response.body().getStatus())) {
                    case OK:
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                        break;
                    default:
                        isDeleteFail = true;
                        if (callBack != null) {
                            callBack.onFailure(null);
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    isDeleteFail = true;
                    if (callBack != null) {
                        callBack.onFailure(null);
                    }
                }
            }
        });
    }


    /**
     * Cancel all service calls
     */
    @Override
    public void cancelAllRequests() {
        // A field stays null until its method has run once. Cancelling an already-finished Call
        // has no effect, so repeated calls to this method are harmless.
        if (loadSuggestionShopsCall != null) {
            loadSuggestionShopsCall.cancel();
        }
        if (loadSuggestionsCall != null) {
            loadSuggestionsCall.cancel();
        }

        if (postSuggestionCall != null) {
            postSuggestionCall.cancel();
        }
        if (deleteSuggestionCall != null) {
            deleteSuggestionCall.cancel();
        }
    }
}
