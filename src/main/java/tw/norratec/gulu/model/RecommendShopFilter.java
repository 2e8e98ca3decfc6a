/*
 * Collects the place, location, radius, category and price-range choices for shop recommendations,
 * and turns them into an Android Bundle through React Native's Arguments.toBundle. The coordinates
 * are written under exactly one key: user_location when the device location is set, otherwise
 * self_defined_location.
 */
package tw.norratec.gulu.model;

import android.location.Location;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;

public class RecommendShopFilter {

  private Place.ContentType placeType;
  private int placeId;
  private Location userLocation;
  private Location selfDefinedLocation;
  private int radiusId;
  private int categoryId;
  private int priceRangeId;
  private int unLimitPriceRangeId;

  public RecommendShopFilter(Place.ContentType placeType, int placeId, Location userLocation, Location selfDefinedLocation,
                             int radiusId, int categoryId, int priceRangeId, int unLimitPriceRangeId) {
    this.placeType = placeType;
    this.placeId = placeId;
    this.userLocation = userLocation;
    this.selfDefinedLocation = selfDefinedLocation;
    this.radiusId = radiusId;
    this.categoryId = categoryId;
    this.priceRangeId = priceRangeId;
    this.unLimitPriceRangeId = unLimitPriceRangeId;
  }

  public Bundle toBundle() {
    JavaOnlyMap locationMap = new JavaOnlyMap();
    // When userLocation is null, both coordinates come from selfDefinedLocation, so at least one
    // of the two must be non-null before toBundle is called.
    locationMap.putDouble("lat", (userLocation != null) ? userLocation.getLatitude() : selfDefinedLocation.getLatitude());
    locationMap.putDouble("lng", (userLocation != null) ? userLocation.getLongitude() : selfDefinedLocation.getLongitude());

    JavaOnlyMap filterMap = new JavaOnlyMap();

    if (userLocation != null)
      filterMap.putMap("user_location", locationMap);
    else
      filterMap.putMap("self_defined_location", locationMap);

    // Every numeric field, including the place type's raw value, is stored with putDouble. An id
    // of 5 is therefore read back from the Bundle as 5.0, not as an int.
    filterMap.putDouble("place_type", placeType.getRawValue());
    filterMap.putDouble("place_id", placeId);
    filterMap.putDouble("radius_id", radiusId);
    filterMap.putDouble("category_id", categoryId);
    filterMap.putDouble("price_range_id", priceRangeId);
    filterMap.putDouble("unlimit_price_range_id", unLimitPriceRangeId);
    return Arguments.toBundle(filterMap);
  }
}
