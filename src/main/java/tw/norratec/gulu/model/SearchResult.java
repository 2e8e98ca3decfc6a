/*
 * Holds the users and shops from a search as read by Gson. Either list may be missing, so both
 * getters return Optional.
 */
package tw.norratec.gulu.model;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResult {

  @SerializedName("users")
  List<User> users;

  @SerializedName("shops")
  List<Shop> shops;

  /* Getter */
  public Optional<List<User>> getUsers() {
    return Optional.fromNullable(users);
  }

  public Optional<List<Shop>> getShops() {
    return Optional.fromNullable(shops);
  }
}
