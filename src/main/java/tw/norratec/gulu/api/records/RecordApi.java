/*
 * Declares the Retrofit endpoints for shop records: listing records by shop, pending shop, the
 * current user or another user, reading one record with its likes and photos, liking and unliking,
 * uploading and deleting photos, and creating, replacing or deleting records. Each method returns
 * an unexecuted Call, and list endpoints take a page query parameter.
 */
package tw.norratec.gulu.api.records;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Record;
import tw.norratec.gulu.model.RecordPhoto;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.model.postBody.ShopRecordBody;

public interface RecordApi {

    @GET("/shops/{shop-id}/records")
    Call<DataResponse<List<Record>>> getShopRecords(@Path("shop-id") int shopId, @Query("page") int page);

    @GET("/pending_shops/{pending-shop-id}/records")
    Call<DataResponse<List<Record>>> getPendingShopRecords(@Path("pending-shop-id") int shopId, @Query("page") int page);

    @GET("/records/{record-id}")
    Call<DataResponse<Record>> getRecord(@Path("record-id") int recordId);

    @GET("/records/{record-id}/likes")
    Call<DataResponse<List<User>>> getRecordLikes(@Path("record-id") int recordId, @Query("page") int page);

    /**
     * Shares its path with the GET and DELETE likes endpoints. Only the HTTP method differs, and
     * no body is sent.
     */
    @PATCH("/records/{record-id}/likes")
    Call<StatusResponse> patchRecordLikes(@Path("record-id") int recordId);

    @DELETE("/records/{record-id}/likes")
    Call<StatusResponse> deleteRecordLikes(@Path("record-id") int recordId);

    /**
     * The fixed view value is written into the path string, and Retrofit appends page after it, so
     * both parameters reach the server. No user id is given.
     */
    @GET("/records?view=list")
    Call<DataResponse<List<Record>>> getMeRecords(@Query("page") int page);

    @GET("/records?view=photos")
    Call<DataResponse<List<RecordPhoto>>> getMeRecordPhotos(@Query("page") int page);

    /**
     * The user id is a String here, unlike the int ids used by the record and shop endpoints.
     */
    @GET("/users/{user-id}/records?view=detail")
    Call<DataResponse<List<Record>>> getUserRecords(@Path("user-id") String userId, @Query("page") int page);

    @GET("/records/{record-id}/photos")
    Call<DataResponse<List<Photo>>> getRecordPhotos(@Path("record-id") int recordId, @Query("page") int page);

    @GET("/users/{user-id}/records?view=photos")
    Call<DataResponse<List<RecordPhoto>>> getUserRecordPhotos(@Path("user-id") String userId, @Query("page") int page);

    @Multipart
    @POST("/records/{record-id}/photos")
    Call<StatusResponse> postRecordPhotos(@Path("record-id") int recordId, @Query("type") int photoType, @Part MultipartBody.Part photo);

    @DELETE("/records/{record-id}/photos/{photo-id}")
    Call<StatusResponse> deleteRecordPhoto(@Path("record-id") int recordId, @Path("photo-id") int photoId);

    @POST("/records")
    Call<DataResponse<Map<String, Integer>>> postRecord(@Body ShopRecordBody shopRecordBody);

    /**
     * Overloads postRecord on the same path. It sends only shop_id as a form field instead of a
     * JSON ShopRecordBody.
     */
    @FormUrlEncoded
    @POST("/records")
    Call<DataResponse<Map<String, Integer>>> postRecord(@Field("shop_id") int shopId);

    @PUT("/records/{record-id}")
    Call<DataResponse<Map<String, Integer>>> putRecord(@Path("record-id") int recordId, @Body ShopRecordBody shopRecordBody);

    @DELETE("/records/{record-id}")
    Call<StatusResponse> deleteRecord(@Path("record-id") int recordId);
}
