package tw.norratec.gulu.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base of City, District and Hotspot: an id and a name from GET /meta, plus the kind of place.
 * Gson fills only id and name; contentType is set by the subclasses' constructors.
 */
public class Place {

  /**
   * The kinds of place a filter can select. The raw values are what the preferences
   * SELECTED_PLACE_TYPE / SEARCH_SELECTED_PLACE_TYPE, fragment arguments and the recommend filter
   * ("place_type") carry. Unset preferences read as 0, so 0 is nearby, the default choice.
   */
  public enum ContentType {
    city(2),
    district(3),
    hotspot(4),
    nearby(0),
    selfDefined(1);

    private int rawValue;

    ContentType(int rawValue) {
      this.rawValue = rawValue;
    }

    /**
     * Returns null for a raw value with no entry, such as -1.
     */
    public static ContentType getTypeByRawValue(int rawValue) {
      for (ContentType type : ContentType.values()) {
        if (type.rawValue == rawValue) {
          return type;
        }
      }
      return null;
    }

    public int getRawValue() {
      return this.rawValue;
    }
  }

  @SerializedName("id")
  private int id;

  @SerializedName("name")
  private String name;

  private ContentType contentType;

  public Place(int id, String name, ContentType contentType) {
    this.id = id;
    this.name = name;
    this.contentType = contentType;
  }

  /* Getter */
  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
