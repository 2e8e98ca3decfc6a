/*
 * Carries one place review read by Gson from keys such as author_name, rating, text and time. It
 * also holds a noteExpanded flag that starts false and changes only through its setter.
 */
package tw.norratec.gulu.model;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

public class GooglePlaceRecord {

  @SerializedName("author_name")
  private String authorName;

  @SerializedName("profile_photo_url")
  private String profilePhotoUrl;

  @SerializedName("rating")
  private int rating;

  @SerializedName("text")
  private String note;

  /**
   * A primitive long, so a missing time reads as 0.
   */
  @SerializedName("time")
  private long visitedAt;

  /**
   * getAuthorUrl returns this field, filled from author_url.
   */
  @SerializedName("author_url")
  private String autorUrl;

  private boolean noteExpanded = false;

  /* Getter */
  public String getAuthorName() {
    return authorName;
  }

  public String getAuthorUrl() {
    return autorUrl;
  }

  /**
   * Wrapped in Optional because a review may have no profile photo.
   */
  public Optional<String> getProfilePhotoUrl() {
    return Optional.fromNullable(profilePhotoUrl);
  }

  public int getRating() {
    return rating;
  }

  public String getNote() {
    return note;
  }

  public long getVisitedAt() {
    return visitedAt;
  }

  public boolean isNoteExpanded() {
    return noteExpanded;
  }

  public void setNoteExpanded(boolean noteExpanded) {
    this.noteExpanded = noteExpanded;
  }
}
