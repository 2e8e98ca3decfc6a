/*
 * Retrofit interface fetching one page of activity records, wrapped in a DataResponse with a
 * status, from GET /activities.
 */
package tw.norratec.gulu.api.activities;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.model.Record;

public interface ActivityApi {
    @GET("/activities")
    Call<DataResponse<List<Record>>> getActivities(
            @Query("page") int page
    );
}
