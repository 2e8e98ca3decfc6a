/*
 * Retrofit endpoint that fetches Place Details JSON for one place id, with the API key sent as a
 * query parameter.
 */
package tw.norratec.gulu.api.gms;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GooglePlaceDetailApi {
    @GET("maps/api/place/details/json")
    Call<JsonObject> getDetail(@Query("placeid") String placeid, @Query("key") String key);

}
