/*
 * Stand-in for the AMap 3D map SDK's BitmapDescriptor (the SDK is not served by any registry): the
 * drawable resource a marker is drawn with.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
