/*
 * Holds one notification read by Gson: its id, read state, message, optional photo URL,
 * notification time and target. setRead changes the read state locally after loading.
 */
package tw.norratec.gulu.model;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

public class GuluNotification {

    @SerializedName("id")
    private int id;

    @SerializedName("read")
    private boolean isRead;

    @SerializedName("message")
    private String message;

    @SerializedName("photo_url")
    private String photoUrl;

    /**
     * notified_at from the JSON maps to timestamp. A missing value leaves 0.
     */
    @SerializedName("notified_at")
    private long timestamp;

    @SerializedName("target")
    private Target target;

    public int getId() {
        return id;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getMessage() {
        return message;
    }

    public Optional<String> getPhotoUrl() {
        return Optional.fromNullable(photoUrl);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return isRead;
    }

    public Target getTarget() {
        return target;
    }
}
