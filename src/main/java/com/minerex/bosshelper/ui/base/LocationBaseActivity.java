package com.minerex.bosshelper.ui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the screens that need the device position. startLocation() takes one position from the
 * framework LocationManager (GPS, then network: the last known fix, else a single update),
 * reverse-geocodes it with Geocoder when the device has one, and reports it to the callback on the
 * main thread. Without location permission or an enabled provider it reports onLocationFail().
 * With setOneShot(false) it locates again after each report until stopLocation().
 * The static fields keep the last position/address for other screens; the callbacks fill them, and
 * when a callback has stored the reported address this sets locationAddressTime to now.
 */
public class LocationBaseActivity extends BaseActivity {

    /** Last position (WGS-84, as the device reports it). */
    public static LatLng earthLocation;
    /** Last resolved address and the time it was taken (ms). */
    public static String locationAddressStr;
    public static long locationAddressTime;

    private static final int RESULT_CODE_SUCCESS = 0;
    private static final long RELOCATE_INTERVAL_MS = 2000;

    private LocationResultCallback locationCallback;
    private LocationManager locationManager;
    private LocationListener pendingListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean oneShot = true;
    private boolean locating = false;
    private final Runnable relocate = new Runnable() {
        @Override
        public void run() {
            if (locating) {
                locate();
            }
        }
    };

    public interface LocationResultCallback {
        /**
         * @param latLng     the position
         * @param address    the address, "" when it could not be resolved
         * @param resultCode 0 (success)
         * @param accuracy   accuracy radius in metres
         * @param direction  bearing in degrees
         */
        void onLocationSuccess(LatLng latLng, String address, int resultCode, float accuracy, float direction);

        void onLocationFail();
    }

    public void setLocationCallback(LocationResultCallback callback) {
        this.locationCallback = callback;
    }

    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public void startLocation() {
        locating = true;
        locate();
    }

    public void stopLocation() {
        locating = false;
        mainHandler.removeCallbacks(relocate);
        cancelPending();
    }

    /** After a report: locate again unless one shot or stopped (the callback may have stopped it). */
    private void afterReport() {
        if (!oneShot && locating && !isDestroyed()) {
            mainHandler.postDelayed(relocate, RELOCATE_INTERVAL_MS);
        }
    }

    private void locate() {
        if (pendingListener != null) {
            return;
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean fine = isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> providers = new ArrayList<>();
        try {
            if (locationManager != null) {
                if (fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    providers.add(LocationManager.GPS_PROVIDER);
                }
                if ((fine || coarse) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    providers.add(LocationManager.NETWORK_PROVIDER);
                }
            }
            if (providers.isEmpty()) {
                postFail();
                return;
            }
            for (String provider : providers) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    resolve(last);
                    return;
                }
            }
            pendingListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    cancelPending();
                    resolve(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    cancelPending();
                    postFail();
                }
            };
            locationManager.requestSingleUpdate(providers.get(0), pendingListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            cancelPending();
            postFail();
        }
    }

    private boolean isGranted(String permission) {
        return checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void cancelPending() {
        if (pendingListener != null && locationManager != null) {
            try {
                locationManager.removeUpdates(pendingListener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        pendingListener = null;
    }

    /**
     * Geocoder may go to the network, so the address is looked up off the main thread.
     */
    private void resolve(final Location location) {
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        new Thread() {
            @Override
            public void run() {
                String address = "";
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> list = new Geocoder(LocationBaseActivity.this, Locale.getDefault())
                                .getFromLocation(latLng.latitude, latLng.longitude, 1);
                        if (list != null && !list.isEmpty()) {
                            address = addressText(list.get(0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final String addressStr = address;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (locationCallback != null && !isDestroyed()) {
                            locationCallback.onLocationSuccess(latLng, addressStr, RESULT_CODE_SUCCESS,
                                    location.getAccuracy(), location.getBearing());
                            if (!addressStr.isEmpty() && addressStr.equals(locationAddressStr)) {
                                locationAddressTime = System.currentTimeMillis();
                            }
                        }
                        afterReport();
                    }
                });
            }
        }.start();
    }

    private static String addressText(Address address) {
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
            return address.getAddressLine(0);
        }
        StringBuilder sb = new StringBuilder();
        String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName()};
        for (String part : parts) {
            if (part != null && sb.indexOf(part) < 0) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private void postFail() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (locationCallback != null && !isDestroyed()) {
                    locationCallback.onLocationFail();
                }
                afterReport();
            }
        });
    }

    @Override
    protected void onDestroy() {
        stopLocation();
        super.onDestroy();
    }
}
