package tw.norratec.gulu.model;

import com.google.gson.annotations.SerializedName;

/**
 * A search radius from GET /meta. The value is in metres (ParserUtils.convertDistance shows it).
 */
public class Radius {
  @SerializedName("id")
  private int id;

  @SerializedName("value")
  private double value;

  public Radius(int id, double value) {
    this.id = id;
    this.value = value;
  }

  /* Getter */
  public int getId() {
    return id;
  }

  public double getValue() {
    return value;
  }
}
