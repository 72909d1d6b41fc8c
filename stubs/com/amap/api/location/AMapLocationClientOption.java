/*
 * Stand-in for the AMap location SDK's AMapLocationClientOption (the SDK is not served by any
 * registry): the settings this app makes. The client stand-in uses the mode (which Android
 * providers), once/interval and mock-enable; the others are kept as set.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    /**
     * Only Battery_Saving is defined in this stub, unlike the AMap SDK, which also offers
     * Device_Sensors and Hight_Accuracy.
     */
    public enum AMapLocationMode {
        Battery_Saving
    }

    /**
     * Only SignIn is defined in this stub, unlike the AMap SDK, which also offers Transport and
     * Sport.
     */
    public enum AMapLocationPurpose {
        SignIn
    }

    AMapLocationMode locationMode = AMapLocationMode.Battery_Saving;
    AMapLocationPurpose locationPurpose;
    boolean onceLocation;
    boolean mockEnable = true;
    long interval = 2000;
    boolean needAddress = true;
    boolean wifiActiveScan;
    boolean wifiScan = true;
    boolean locationCacheEnable = true;
    boolean gpsFirst;
    boolean killProcess;
    boolean sensorEnable;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) {
        locationPurpose = purpose;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean enable) {
        mockEnable = enable;
        return this;
    }

    public AMapLocationClientOption setInterval(long millis) {
        interval = millis;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public void setWifiActiveScan(boolean scan) {
        wifiActiveScan = scan;
    }

    public AMapLocationClientOption setWifiScan(boolean scan) {
        wifiScan = scan;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean first) {
        gpsFirst = first;
        return this;
    }

    public AMapLocationClientOption setKillProcess(boolean kill) {
        killProcess = kill;
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean enable) {
        sensorEnable = enable;
        return this;
    }
}
