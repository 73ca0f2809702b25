/*
 * Stand-in for LatLng of Play services maps (com.google.android.gms:play-services-maps, not served;
 * play-services-location 16.0.0 does not bring it): a point's latitude and longitude in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Unlike the Maps LatLng, does no clamping or wrapping.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
