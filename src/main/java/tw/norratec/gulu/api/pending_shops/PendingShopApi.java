/*
 * Declares read requests for a pending shop: the shop itself by id, plus paged lists of its users
 * and of its photos. Each request puts the pending shop id into the path, and the two list
 * requests also send a page query parameter. All three return their data wrapped in DataResponse.
 */
package tw.norratec.gulu.api.pending_shops;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;

public interface PendingShopApi {

    @GET("/pending_shops/{pending-shop-id}")
    Call<DataResponse<Shop>> getPendingShop(@Path("pending-shop-id") int pendingShopId);

    @GET("/pending_shops/{pending-shop-id}/users")
    Call<DataResponse<List<User>>> getPendingShopUsers(@Path("pending-shop-id") int pendingShopId,
                                                       @Query("page") int page);

    @GET("/pending_shops/{pending-shop-id}/photos")
    Call<DataResponse<List<Photo>>> getPendingShopPhotos(@Path("pending-shop-id") int pendingShopId,
                                                         @Query("page") int page);
}
