/*
 * Stand-in for the AMap location SDK's CoordinateConverter (the SDK is not served by any
 * registry): isAMapDataAvailable is true where the vendor has map data, i.e. inside China.
 */
package com.amap.api.location;

import android.content.Context;

import com.minerex.bosshelper.util.Mars2Earth;

public class CoordinateConverter {
    public CoordinateConverter(Context context) {
    }

    public boolean isAMapDataAvailable(double latitude, double longitude) {
        return Mars2Earth.isInChina(latitude, longitude);
    }
}
