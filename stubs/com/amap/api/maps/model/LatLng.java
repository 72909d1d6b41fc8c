/*
 * Stand-in for the AMap map SDK's LatLng (not served by any registry): the constructor and fields
 * this app uses.
 */
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
