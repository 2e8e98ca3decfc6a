/*
 * Models one visit record for a shop as read by Gson, with its owner, photos, stars, likes,
 * optional blog link, visit time, note and meals. Nullable fields are exposed as Optional, and
 * their setters accept only non-null values. isBlogRecord and getMode derive state from several
 * fields: a record counts as a blog record when flagged or when it has a link, and counts as
 * edited when it is a blog record or has stars.
 */
package tw.norratec.gulu.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Record {

  public static final int MAX_NOTE_TEXTS_COUNT = 200;

  /**
   * Gson fills id from either id or record_id, whichever the JSON contains. If both appear, the
   * one read last wins.
   */
  @SerializedName(value = "id", alternate = "record_id")
  private int id;

  @SerializedName("owner")
  private User owner;

  @SerializedName("shop")
  private Shop shop;

  @SerializedName("photos_count")
  private int photosCount;

  /**
   * A boxed Integer, so a record without a rating keeps null. getMode treats any non-null stars as
   * edited.
   */
  @SerializedName("stars")
  @Nullable
  private Integer stars;

  @SerializedName("liked")
  private boolean liked;

  @SerializedName("likes")
  private int likes;

  @SerializedName("link")
  @Nullable
  private String link;

  @SerializedName("visited_at")
  private long visitedAt;

  @SerializedName("note")
  @Nullable
  private String note;

  @SerializedName("photos")
  @Nullable
  private List<Photo> photos;

  @SerializedName("meals")
  @Nullable
  private List<Meal> meals;

  /**
   * Starts false and is set through setBlogRecord. The isBlogRecord getter also reports true
   * whenever link is set.
   */
  private boolean isBlogRecord = false;

  public enum Mode {
    UNEDITED,
    EDITED
  }

  /* Setter */
  public void setId(int id) {
    this.id = id;
  }

  public void setOwner(@NonNull User owner) {
    this.owner = owner;
  }

  public void setShop(@NonNull Shop shop) {
    this.shop = shop;
  }

  public void setPhotos(@NonNull List<Photo> photos) {
    this.photos = photos;
  }

  public void setPhotosCount(int photosCount) {
    this.photosCount = photosCount;
  }

  public void setStars(@NonNull Integer stars) {
    this.stars = stars;
  }

  public void setLiked(boolean liked) {
    this.liked = liked;
  }

  public void setLikes(int likes) {
    this.likes = likes;
  }

  public void setLink(@NonNull String link) {
    this.link = link;
  }

  public void setVisitedAt(long visitedAt) {
    this.visitedAt = visitedAt;
  }

  public void setNote(@NonNull String note) {
    this.note = note;
  }

  public void setMeals(@NonNull List<Meal> meals) {
    this.meals = meals;
  }

  public void setBlogRecord(boolean blogRecord) {
    isBlogRecord = blogRecord;
  }

  /* Getter */
  public int getId() {
    return id;
  }

  public User getOwner() {
    return owner;
  }

  public Shop getShop() {
    return shop;
  }

  public Optional<List<Photo>> getPhotos() {
    return Optional.fromNullable(photos);
  }

  public int getPhotosCount() {
    return photosCount;
  }

  public Optional<Integer> getStars() {
    return Optional.fromNullable(stars);
  }

  public boolean isLiked() {
    return liked;
  }

  public int getLikes() {
    return likes;
  }

  public Optional<String> getLink() {
    return Optional.fromNullable(link);
  }

  public long getVisitedAt() {
    return visitedAt;
  }

  public Optional<String> getNote() {
    return Optional.fromNullable(note);
  }

  public Optional<List<Meal>> getMeals() {
    return Optional.fromNullable(meals);
  }

  public boolean isBlogRecord() {
    // A link alone is enough: a record with a link reports true even if the flag was never set.
    return isBlogRecord || link != null;
  }

  public Mode getMode() {
    // EDITED when any one of three holds: the blog flag, a link, or stars. For example, a record
    // with stars 4 and no link is EDITED, while one with no flag, no link and no stars is
    // UNEDITED.
    return isBlogRecord || link != null || stars != null ?
        Mode.EDITED : Mode.UNEDITED;
  }
}
