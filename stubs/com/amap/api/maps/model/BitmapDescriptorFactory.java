/*
 * Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory (the SDK is not served by any
 * registry): fromResource, as this app calls it.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
