/*
 * A place of type hotspot that stores the id of the city containing it.
 */
package tw.norratec.gulu.model;

public class Hotspot extends Place {

  private int cityId;

  public Hotspot(int id, String name, int cityId) {
    super(id, name, ContentType.hotspot);
    this.cityId = cityId;
  }

  /* Setter */
  public void setCityId(int cityId) {
    this.cityId = cityId;
  }

  /* Getter */
  public int getCityId() {
    return cityId;
  }
}
