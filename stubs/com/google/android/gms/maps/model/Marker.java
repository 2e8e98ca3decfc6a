package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for the Maps SDK's Marker: a position and title on the stand-in GoogleMap, drawn as a
 * dot. showInfoWindow shows the map's InfoWindowAdapter view above it.
 */
public final class Marker {

    private final GoogleMap mMap;
    private LatLng mPosition;
    private String mTitle;

    public Marker(GoogleMap map, LatLng position) {
        mMap = map;
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mMap.onMarkerChanged(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }
}
