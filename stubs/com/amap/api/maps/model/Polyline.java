/*
 * Stand-in for the AMap 3D map SDK's Polyline (the SDK is not served by any registry): a line kept
 * by its AMap until the map is cleared; getPoints() gives its points.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }
}
