/*
 * Holds a saved shop entry read by Gson through the serialized names: the shop, a note, links, a
 * single link and an update time. The note and link are returned as Optional, while links and
 * updateAt can come back null.
 */
package tw.norratec.gulu.model;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Collection {
  @SerializedName("id")
  private int id;

  @SerializedName("shop")
  private Shop shop;

  @SerializedName("note")
  private String note;

  @SerializedName("links")
  private List<String> links;

  @SerializedName("link")
  private String link;

  /**
   * A boxed Long, so a missing updated_at stays null. The one-argument constructor also leaves it
   * null.
   */
  @SerializedName("updated_at")
  private Long updateAt;

  public Collection(int id){
    this.id = id;
  }

  public Collection(int id, Long updateAt) {
    this.id = id;
    this.updateAt = updateAt;
  }

  /* Setter */
  public void setId(int id) {
    this.id = id;
  }

  public void setShop(Shop shop) {
    this.shop = shop;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setLinks(List<String> links) {
    this.links = links;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public void setUpdateAt(Long updateAt) {
    this.updateAt = updateAt;
  }

  /* Getter */
  public int getId() {
    return id;
  }

  public Shop getShop() {
    return shop;
  }

  public Optional<String> getNote() {
    return Optional.fromNullable(note);
  }

  /**
   * Unlike getLink, this returns the list as held, which can be null when no links were set.
   */
  public List<String> getLinks() {
    return  links;
  }

  public Optional<String> getLink() {
    return  Optional.fromNullable(link);
  }

  public Long getUpdateAt() {
    return updateAt;
  }
}
