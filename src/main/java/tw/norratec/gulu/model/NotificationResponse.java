/*
 * Holds the notifications list and a requests_count integer read by Gson. A missing count reads as
 * 0.
 */
package tw.norratec.gulu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationResponse {

    @SerializedName("notifications")
    private List<GuluNotification> notifications;

    @SerializedName("requests_count")
    private int requestsCount;

    public int getRequestsCount() {
        return requestsCount;
    }

    public List<GuluNotification> getNotifications() {
        return notifications;
    }
}
