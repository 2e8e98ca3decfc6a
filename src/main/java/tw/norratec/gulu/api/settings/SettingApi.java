package tw.norratec.gulu.api.settings;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;

public interface SettingApi {
    /**
     * Settings are a map of names to boolean flags, read and written as a whole map.
     */
    @GET("/settings")
    Call<DataResponse<Map<String, Boolean>>> getSettings();

    @PUT("/settings")
    Call<StatusResponse> putSettings(@Body Map<String, Boolean> settings);
}
