/*
 * Stand-in for the AMap 3D map SDK's Circle (the SDK is not served by any registry): a circle kept
 * by its AMap until remove().
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {
    private final AMap map;
    private final CircleOptions options;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.removeCircle(this);
    }
}
