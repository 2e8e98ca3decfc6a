/*
 * Declares Retrofit endpoints for one shop: fetching it live or from the pending list, paging
 * through its users and photos, and adding or removing it as a fave via PATCH and DELETE on the
 * same shop path.
 */
package tw.norratec.gulu.api.shops;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;

public interface ShopApi {
    @GET("/shops/{shop-id}")
    Call<DataResponse<Shop>> getShop(@Path("shop-id") int shop_id);

    @GET("/pending_shops/{shop-id}")
    Call<DataResponse<Shop>> getPendingShop(@Path("shop-id") int shop_id);

    /**
     * The page number goes in the query string, so each page is a separate call.
     */
    @GET("/shops/{shop-id}/users")
    Call<DataResponse<List<User>>> getShopUsers(@Path("shop-id") int shop_id, @Query("page") int page);

    @GET("/shops/{shop-id}/photos")
    Call<DataResponse<List<Photo>>> getShopPhotos(@Path("shop-id") int shop_id, @Query("page") int page);

    @PATCH("/shops/{shop-id}")
    Call<StatusResponse> addFave(@Path("shop-id")int shop_id);

    @DELETE("/shops/{shop-id}")
    Call<StatusResponse> removeFave(@Path("shop-id")int shop_id);
}
