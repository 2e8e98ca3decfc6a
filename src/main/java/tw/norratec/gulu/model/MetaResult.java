/*
 * Groups the lists Gson reads from one response: cities, radius entries, categories and price
 * ranges, each under its JSON key, such as price_ranges.
 */
package tw.norratec.gulu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MetaResult {
  /**
   * A key missing from the JSON leaves its list null, and the getters return that null as is.
   */
  @SerializedName("cities")
  private List<City> cities;

  @SerializedName("radius")
  private List<Radius> radius;

  @SerializedName("categories")
  private List<Category> categories;

  @SerializedName("price_ranges")
  private List<PriceRange> priceRanges;

  /* Getter */
  public List<City> getCities() {
    return cities;
  }

  public List<Radius> getRadius() {
    return radius;
  }

  public List<Category> getCategories() {
    return categories;
  }

  public List<PriceRange> getPriceRanges() {
    return priceRanges;
  }
}
