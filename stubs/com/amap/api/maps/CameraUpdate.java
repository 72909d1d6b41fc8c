/*
 * Stand-in for the AMap 3D map SDK's CameraUpdate (the SDK is not served by any registry): a move
 * of the camera to a target and/or a zoom level, applied by AMap.moveCamera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
