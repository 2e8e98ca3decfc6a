/*
 * Declares the Retrofit endpoints for submitting a report as a raw request body, then posting
 * photos to that report by its numeric id.
 */
package tw.norratec.gulu.api.reports;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import tw.norratec.gulu.api.StatusResponse;

public interface ReportApi {
    @POST("/reports")
    Call<StatusResponse> postReport(@Body RequestBody body);

    @POST("/reports/{report-id}/photos")
    Call<StatusResponse> postReportPhotos(@Path("report-id") int report_id,
                                          @Body RequestBody body);
}
