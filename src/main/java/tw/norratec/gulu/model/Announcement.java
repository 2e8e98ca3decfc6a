package tw.norratec.gulu.model;

import com.google.gson.annotations.SerializedName;

/**
 * The announcement part of GET /misc. updated_at is in epoch seconds and is compared with the
 * time stored under Configs.ANNOUNCEMENT_UPDATED_AT, so each update is shown once.
 */
public class Announcement {
  @SerializedName("title")
  private String title;

  @SerializedName("message")
  private String message;

  @SerializedName("link")
  private String link;

  @SerializedName("updated_at")
  private long updateAt;

  /* Getter */
  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public String getLink() {
    return link;
  }

  public long getUpdateAt() {
    return updateAt;
  }
}
