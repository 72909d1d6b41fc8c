/*
 * Stand-in for the AMap map SDK's Marker (not served by any registry): a marker kept by its map;
 * showInfoWindow asks the map to show this marker's info window.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
