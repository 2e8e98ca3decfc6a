/*
 * Declares the notification requests: a paged GET returning a NotificationResponse, a DELETE of
 * all notifications, and a DELETE of one notification by id. Both deletes return only a status.
 */
package tw.norratec.gulu.api.notifications;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.model.NotificationResponse;

public interface NotificationApi {

    @GET("/notifications")
    Call<DataResponse<NotificationResponse>> getNotifications(@Query("page") int page);

    @DELETE("notifications")
    Call<StatusResponse> deleteNotifications();

    @DELETE("/notifications/{notification-id}")
    Call<StatusResponse> deleteNotification(@Path("notification-id") int notificationId);
}
