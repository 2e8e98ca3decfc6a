/*
 * Retrofit endpoints for the current user: reading and editing the profile, uploading a photo,
 * paged following, follower, request and suggestion lists, a location update and device
 * registration.
 */
package tw.norratec.gulu.api.me;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.model.postBody.UserBody;

public interface MeApi {


    /**
     * Paths with a leading slash resolve from the host root and drop any path in the base URL.
     * locate and me/devices below have no slash, so they resolve under the base URL's path.
     */
    @GET("/me")
    Call<DataResponse<User>> getMe();

    /**
     * The photo is sent as a single multipart part that the caller builds.
     */
    @Multipart
    @POST("/me/photo")
    Call<StatusResponse> postMePhoto(@Part MultipartBody.Part photo);

    @PATCH("/me")
    Call<StatusResponse> patchMe(@Body UserBody user);

    @GET("/me/following")
    Call<DataResponse<List<User>>> getMeFollowing(@Query("page") int page);

    @GET("/me/followers")
    Call<DataResponse<List<User>>> getMeFollowers(@Query("page") int page);

    @PUT("locate")
    Call<StatusResponse> putLocate(@Body RequestBody Body);

    @POST("me/devices")
    Call<StatusResponse> postMeDevices(@Body Map<String, Object> appID);

    @GET("/me/following_requests")
    Call<DataResponse<List<User>>> getMeFollowingRequests(@Query("page") int page);

    @GET("/me/following_suggests")
    Call<DataResponse<List<User>>> getMeFollowingSuggests(@Query("page") int page);

}
