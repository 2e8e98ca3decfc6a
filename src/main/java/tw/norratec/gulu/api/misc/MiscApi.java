/*
 * Declares a single Retrofit GET request to /misc that returns a MiscResult wrapped in a
 * DataResponse.
 */
package tw.norratec.gulu.api.misc;

import retrofit2.Call;
import retrofit2.http.GET;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.model.MiscResult;

public interface MiscApi {

    @GET("/misc")
    Call<DataResponse<MiscResult>> getMisc();
}
