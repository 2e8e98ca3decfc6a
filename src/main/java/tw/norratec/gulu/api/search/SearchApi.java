/*
 * Declares one Retrofit GET on /search whose query parameters come from a map; keys and values are
 * sent as given, already encoded.
 */
package tw.norratec.gulu.api.search;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.model.SearchResult;

public interface SearchApi {
    @GET("/search")
    Call<DataResponse<SearchResult>> getSearch(@QueryMap(encoded = true) Map<String, Object> options);
}
