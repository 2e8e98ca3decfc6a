/*
 * Declares a GET to /nearby whose query parameters come from an options map inserted without
 * further URL encoding, returning a list of Shop.
 */
package tw.norratec.gulu.api.nearby;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.model.Shop;

public interface NearbyApi {
    @GET("/nearby")
    Call<DataResponse<List<Shop>>> getNearby(@QueryMap(encoded = true) Map<String, Object> options);
}
