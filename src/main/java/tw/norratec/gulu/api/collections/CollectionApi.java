/*
 * Declares the Retrofit endpoints for listing, creating, reading, updating and deleting
 * collections; a service class enqueues the returned Calls. The list endpoints take a page number
 * as a query parameter, and path placeholders such as {collections-id} are filled from the
 * annotated argument.
 */
package tw.norratec.gulu.api.collections;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.model.Collection;
import tw.norratec.gulu.model.postBody.CollectionBody;

public interface CollectionApi {
    @GET("/users/{user-id}/collections")
    Call<DataResponse<List<Collection>>> getUserCollections(@Path("user-id") String id, @Query("page") int intPage);

    @GET("/collections")
    Call<DataResponse<List<Collection>>> getMeCollections(@Query("page") int intPage);

    /**
     * The response data map is expected to carry the new entry under the key "id", which
     * postCollection in the service reads.
     */
    @POST("/collections")
    Call<DataResponse<Map<String, Integer>>> postCollection(@Body CollectionBody bodybody);

    /**
     * Takes the id as a String and answers with a list, while putCollection and deleteCollection
     * take an Integer id.
     */
    @GET("/collections/{collections-id}")
    Call<DataResponse<List<Collection>>> getCollection(@Path("collections-id") String strId);

    @PUT("/collections/{collections-id}")
    Call<StatusResponse> putCollection(@Path("collections-id") Integer intId, @Body CollectionBody bodybody);

    @DELETE("/collections/{collections-id}")
    Call<StatusResponse> deleteCollection(@Path("collections-id") Integer intId);

}
