/*
 * Declares the Retrofit endpoints for users. It fetches a profile by id and pages through a user's
 * following and followers lists with a page query parameter. It also sends a form action string to
 * a user with PATCH or DELETE. The two write calls return a string map, and UserApiService reads
 * its "status" entry into User.Status.
 */
package tw.norratec.gulu.api.users;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.PATCH;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.model.User;

public interface UserApi {


    /**
     * =====================================================
     *   GET
     * =====================================================
     */

    /**
     * GET /users/:user-id
     *
     * @param userId
     * @return Call<DataResponse<User>>
     */
    @GET("/users/{user-id}")
    Call<DataResponse<User>> getUser(@Path("user-id") String userId);

    /**
     * GET /users/:user-id/following
     *
     * @param userId
     * @param page
     * @return Call<DataResponse<List<User>>>
     */
    @GET("/users/{user-id}/following")
    Call<DataResponse<List<User>>> getUserFollowing(@Path("user-id") String userId,
                                                    @Query("page") int page);

    /**
     * GET /users/:user-id/followers
     *
     * @param userId
     * @param page
     * @return Call<DataResponse<List<User>>>
     */
    @GET("/users/{user-id}/followers")
    Call<DataResponse<List<User>>> getUserFollowers(@Path("user-id") String userId,
                                                    @Query("page") int page);

    /**
     * =====================================================
     *   PATCH
     * =====================================================
     */

    /**
     * PATCH /users/:user-id
     *
     * @param userId
     * @param action
     * @return Call<DataResponse<Map<String, String>>>
     */
    @FormUrlEncoded
    @PATCH("/users/{user-id}")
    Call<DataResponse<Map<String, String>>> patchUser(@Path("user-id") String userId,
                                          @Field("action") String action);

    /**
     * =====================================================
     *   DELETE
     * =====================================================
     */

    /**
     * DELETE /users/:user-id
     *
     * @param userId
     * @param action
     * @return Call<DataResponse<Map<String, String>>>
     */
    @FormUrlEncoded
    @HTTP(hasBody = true, method = "DELETE", path = "/users/{user-id}")
    Call<DataResponse<Map<String, String>>> deleteUser(@Path("user-id") String userId,
                                           @Field("action") String action);
}
