/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served by any registry):
 * start() hands on to Android's LocationManager (the network provider, plus GPS when openGps is
 * set) and reports each fix to the registered listeners on the main thread, as locType 61 (GPS)
 * or 161 (network), in GCJ-02 when the coordinate type is "gcj02". A scan span under 1000 ms asks
 * for one fix only, as the SDK does. Without permission or provider it reports locType 62.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.util.Mars2Earth;

public class LocationClient {
    private static final int TYPE_GPS = 61;
    private static final int TYPE_NETWORK = 161;
    private static final int TYPE_NO_FIX = 62;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private LocationListener systemListener;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (systemListener != null) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        systemListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                // Only "gcj02" is converted. Any other coordinate type, such as "bd09ll", is
                // handed on as the device's WGS-84 position in this stub, unlike the Baidu SDK,
                // which returns BD-09 coordinates for "bd09ll".
                if ("gcj02".equalsIgnoreCase(option.coorType)) {
                    GpsPointBean gcj = Mars2Earth.transform_earth_2_mars(lat, lon);
                    lat = gcj.m_lat;
                    lon = gcj.m_lon;
                }
                if (option.scanSpan < 1000) {
                    stop();
                }
                // Every network fix is labelled "wf" here, even one the device took from cell
                // towers, where the Baidu SDK reports "cl" for such fixes.
                deliver(new BDLocation(gps ? TYPE_GPS : TYPE_NETWORK, gps ? null : "wf", lat, lon));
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
        long minTime = Math.max(1000, option.scanSpan);
        boolean requested = false;
        try {
            if (lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, systemListener, Looper.getMainLooper());
                requested = true;
            }
            if (option.openGps && lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, systemListener, Looper.getMainLooper());
                requested = true;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            requested = false;
        }
        if (!requested) {
            stop();
            deliver(new BDLocation(TYPE_NO_FIX, null, 0, 0));
        }
    }

    public void stop() {
        if (systemListener != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                lm.removeUpdates(systemListener);
            } catch (SecurityException ignored) {
            }
            systemListener = null;
        }
    }

    private void deliver(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
