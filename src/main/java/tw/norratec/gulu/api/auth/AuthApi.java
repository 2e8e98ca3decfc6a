/*
 * Declares Retrofit endpoints under /auth: POSTs that send an AuthBody and return either a data
 * map or a bare status, DELETEs without a body, and a PATCH whose body is a map of AuthBody
 * values. Each method returns an unstarted Call for a service class to enqueue, and the leading
 * slash makes Retrofit resolve each path from the host root of the base URL.
 */
package tw.norratec.gulu.api.auth;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.model.postBody.AuthBody;

public interface AuthApi {
    @POST("/auth/facebook")
    Call<DataResponse<Map<String, String>>> loginFb(@Body AuthBody bymap);
    @POST("/auth/line")
    Call<DataResponse<Map<String, String>>> loginLine(@Body AuthBody bymap);
    @POST("/auth/accountkit")
    Call<DataResponse<Map<String, String>>> loginAccountKit(@Body AuthBody bymap);
    /**
     * Same path and body type as loginFb; only the expected response differs, a bare status
     * instead of a data map.
     */
    @POST("/auth/facebook")
    Call<StatusResponse> bindFb(@Body AuthBody bymap);
    @DELETE("/auth/facebook")
    Call<StatusResponse> unbindFb();
    @POST("/auth/instagram")
    Call<StatusResponse> bindIg(@Body AuthBody bymap);
    @DELETE("/auth/instagram")
    Call<StatusResponse> unbindIg();
    @POST("/auth/line")
    Call<StatusResponse> bindLine(@Body AuthBody bymap);
    @DELETE("/auth/line")
    Call<StatusResponse> unbindLine();
    @PATCH("/auth")
    Call<StatusResponse> patchAuth(@Body Map<String, AuthBody> bymap);

}
