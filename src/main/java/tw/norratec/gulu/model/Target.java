package tw.norratec.gulu.model;

import com.google.gson.annotations.SerializedName;

/**
 * What a notification points at. type holds a Type constant name, e.g. "RECORD"; id is the
 * target's id as text; url is set for EXTERNAL targets.
 */
public class Target {

  /**
   * Callers turn the raw type into one of these with Type.valueOf, so the names must match the
   * server's strings exactly.
   */
  public enum Type {
    APP,
    EXTERNAL,
    FOLLOWERS,
    FOLLOWING,
    FOLLOWING_REQUESTS,
    PENDING_SHOP,
    RECORD,
    SHOP,
    SUGGESTIONS,
    USER
  }

  @SerializedName("type")
  private String type;

  @SerializedName("id")
  private String id;

  @SerializedName("url")
  private String url;

  /* Getter */
  public String getId() {
    return id;
  }

  public String getType() {
    return type;
  }

  public String getUrl() {
    return url;
  }
}
