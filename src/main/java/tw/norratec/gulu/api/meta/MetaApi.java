/*
 * Declares a single Retrofit GET request to /meta that returns a MetaResult wrapped in a
 * DataResponse.
 */
package tw.norratec.gulu.api.meta;

import retrofit2.Call;
import retrofit2.http.GET;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.model.MetaResult;

public interface MetaApi {

    @GET("/meta")
    Call<DataResponse<MetaResult>> getMeta();
}
