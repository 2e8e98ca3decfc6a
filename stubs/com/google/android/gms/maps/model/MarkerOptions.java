package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's MarkerOptions: where a new marker goes.
 */
public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
