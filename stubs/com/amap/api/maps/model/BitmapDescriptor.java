/*
 * Stand-in for the AMap map SDK's BitmapDescriptor (not served by any registry): the marker image,
 * kept as its drawable resource id.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
