/*
 * Declares the Retrofit endpoints for suggestions. One GET lists suggestions using query filters
 * that the caller builds. A form POST and a form DELETE each take a suggestion id in the path,
 * plus a shop id and an order as form fields. A JSON POST previews the shops that a suggestion
 * would produce. Each method only returns an unstarted Call; SuggestionApiService enqueues it and
 * checks the DataResponse status.
 */
package tw.norratec.gulu.api.suggestions;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.Suggestion;

public interface SuggestionApi {

    /**==========================================
     *  GET
     * ==========================================*/

    /**
     * GET /suggestions
     *
     * @param filters
     * @return Call<DataResponse<Suggestion>>
     */
    @GET("/suggestions")
    Call<DataResponse<Suggestion>> getSuggestions(@QueryMap(encoded = true) Map<String, Object> filters);

    /**==========================================
     *  POST
     * ==========================================*/

    /**
     * POST /suggestions/:suggestion-id
     *
     * @param suggestionId
     * @param shopId
     * @param order
     * @return Call<DataResponse>
     */
    @FormUrlEncoded
    @POST("/suggestions/{suggestion-id}")
    Call<DataResponse> postSuggestion(@Path("suggestion-id") int suggestionId,
                      @Field("shop_id") int shopId,
                      @Field("order") int order);

    /**
     * POST /suggestions/preview
     * @param suggestion
     * @return Call<DataResponse<List<Shop>>>
     */
    @POST("/suggestions/preview")
    Call<DataResponse<List<Shop>>> postPreviewShops(@Body Suggestion suggestion);

    /**==========================================
     *  DELETE
     * ==========================================*/

    /**
     * DELETE /suggestions/:suggestion-id
     *
     * @param suggestionId
     * @param shopId
     * @param order
     * @return Call<DataResponse>
     */
    @FormUrlEncoded
    @HTTP(hasBody = true, method = "DELETE", path = "/suggestions/{suggestion-id}")
    Call<DataResponse> deleteSuggestion(@Path("suggestion-id") int suggestionId,
                                        @Field("shop_id") int shopId,
                                        @Field("order") int order);
}
