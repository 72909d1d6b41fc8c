/*
 * Stand-in for the AMap location SDK's AMapLocation (the SDK is not served by any registry): a
 * position in GCJ-02 with the SDK's error code and location type (1 GPS, 5 network), made by the
 * AMapLocationClient stand-in from an Android fix.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final int locationType;

    AMapLocation(Location location, int errorCode, int locationType) {
        super(location);
        this.errorCode = errorCode;
        this.locationType = locationType;
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
        this.locationType = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationType() {
        return locationType;
    }
}
