package tw.norratec.gulu.model;

import com.google.gson.annotations.SerializedName;

/**
 * A price range from GET /meta, e.g. id 2 named "100-200".
 */
public class PriceRange {
  @SerializedName("id")
  private int id;

  @SerializedName("name")
  private String name;

  public PriceRange(int id, String name) {
    this.id = id;
    this.name = name;
  }

  /* Getter */
  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
