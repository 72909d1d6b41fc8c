/*
 * Stand-in for the AMap location SDK's AMapLocationClient (the SDK is not served by any registry):
 * startLocation() hands on to Android's LocationManager (Battery_Saving uses the network
 * provider, as the SDK does) and reports each fix to the listener on the main thread, moved into
 * GCJ-02 as the SDK reports positions inside China. Without permission or provider it reports
 * error code 12 (no location permission / service), as the SDK does.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.util.Mars2Earth;

/**
 * Unlike the SDK, which runs its own positioning and can return addresses, this client asks only
 * Android's network provider and ignores the option's mode, GPS-first and address settings.
 */
public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int TYPE_GPS = 1;
    private static final int TYPE_WIFI = 5;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationListener systemListener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (systemListener != null) {
            return;
        }
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        systemListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!option.mockEnable && location.isFromMockProvider()) {
                    return;
                }
                GpsPointBean gcj = Mars2Earth.transform_earth_2_mars(location.getLatitude(), location.getLongitude());
                Location moved = new Location(location);
                moved.setLatitude(gcj.m_lat);
                moved.setLongitude(gcj.m_lon);
                int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TYPE_GPS : TYPE_WIFI;
                if (option.onceLocation) {
                    stopLocation();
                }
                deliver(new AMapLocation(moved, 0, type));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            if (lm == null || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                throw new SecurityException("no network location provider");
            }
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.interval, 0,
                    systemListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            systemListener = null;
            deliver(new AMapLocation(LocationManager.NETWORK_PROVIDER, ERROR_NO_PERMISSION));
        }
    }

    public void stopLocation() {
        if (systemListener != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                lm.removeUpdates(systemListener);
            } catch (SecurityException ignored) {
            }
            systemListener = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
