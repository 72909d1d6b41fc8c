/*
 * Stand-in for the AMap search SDK's RegeocodeQuery (the SDK is not served by any registry): the
 * point, search radius and coordinate type ("autonavi" = GCJ-02, "gps" = WGS-84).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;
    final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }
}
