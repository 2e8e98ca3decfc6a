/*
 * A place of type district that records the id of the city it belongs to.
 */
package tw.norratec.gulu.model;

public class District extends Place {

  private int cityId;

  public District(int id, String name, int cityId) {
    super(id, name, ContentType.district);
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
