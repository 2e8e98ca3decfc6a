package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Places' Place: where a picked place is and its address.
 */
public interface Place {

    LatLng getLatLng();

    CharSequence getAddress();
}
