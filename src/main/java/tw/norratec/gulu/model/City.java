/*
 * A place of type city that may carry its districts and hotspots. Either list can be absent, so
 * the getters return them as Optional.
 */
package tw.norratec.gulu.model;

import android.support.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class City extends Place {

  @Nullable
  @SerializedName("districts")
  private List<District> districts;

  @Nullable
  @SerializedName("hotspots")
  private List<Hotspot> hotspots;

  public City(int id,
              String name,
              @Nullable List<District> districts,
              @Nullable List<Hotspot> hotspots) {
    super(id, name, ContentType.city);
    this.districts = districts;
    this.hotspots = hotspots;
  }

  /* Setter */
  public void setDistricts(List<District> districts) {
    this.districts = districts;
  }

  public void setHotspots(List<Hotspot> hotspots) {
    this.hotspots = hotspots;
  }

  /* Getter */
  public Optional<List<District>> getDistricts() {
    // A null list gives an absent Optional instead of null.
    return Optional.fromNullable(districts);
  }

  public Optional<List<Hotspot>> getHotspots() {
    return Optional.fromNullable(hotspots);
  }

  @Override
  public boolean equals(Object obj) {
    // Two cities are equal when their ids match, whatever their names or lists. hashCode returns
    // that id, so equal cities always hash alike.
    if (!(obj instanceof City)) {
      return false;
    }
    City city = (City) obj;
    return city.getId() == getId();
  }

  @Override
  public int hashCode() {
    return getId();
  }
}
