/*
 * Holds the app version, meta version and an announcement read by Gson. Only minAppVersion is
 * wrapped in Optional, so the other getters can return null.
 */
package tw.norratec.gulu.model;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

public class MiscResult {
  /**
   * Boxed Floats, so missing versions stay null rather than 0.
   */
  @SerializedName("app_version")
  private Float appVersion;

  @SerializedName("min_app_version")
  private Float minAppVersion;

  @SerializedName("meta_version")
  private String metaVersion;

  @SerializedName("announcement")
  private Announcement announcement;

  public Float getAppVersion(){
    return appVersion;
  }

  public Optional<Float> getMinAppVersion() {
    return Optional.fromNullable(minAppVersion);
  }

  public String getMetaVersion() {
    return metaVersion;
  }

  public Announcement getAnnouncement() {
    return announcement;
  }
}
