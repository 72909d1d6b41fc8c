/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not served by any registry): a
 * position in the client's coordinate type with the SDK's location type (61 GPS, 161 network,
 * 62 no fix) and network location type ("wf").
 */
package com.baidu.location;

public class BDLocation {
    private final int locType;
    private final String networkLocationType;
    private final double latitude;
    private final double longitude;

    BDLocation(int locType, String networkLocationType, double latitude, double longitude) {
        this.locType = locType;
        this.networkLocationType = networkLocationType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getNetworkLocationType() {
        return networkLocationType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
