/*
 * Stand-in for the AMap 3D map SDK's CameraUpdate (the SDK is not served by any registry): a move
 * of the camera to a target and/or a zoom level, or to show given bounds, applied by AMap.moveCamera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom) {
        this(target, zoom, null);
    }

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
