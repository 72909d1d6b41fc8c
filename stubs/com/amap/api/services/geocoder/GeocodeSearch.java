/*
 * Stand-in for the AMap search SDK's GeocodeSearch (the SDK is not served by any registry):
 * getFromLocationAsyn hands the reverse geocoding on to android.location.Geocoder on a worker
 * thread (a GCJ-02 query point is moved back to WGS-84 first) and reports on the main thread:
 * code 1000 with the address, or 1900 (unknown error) when the device finds none.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.util.Mars2Earth;

public class GeocodeSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_UNKNOWN_ERROR = 1900;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread() {
            @Override
            public void run() {
                double lat = query.point.getLatitude();
                double lon = query.point.getLongitude();
                // Any latLonType other than "gps" is treated as GCJ-02 and moved to WGS-84. The
                // query radius is never read in this stub, unlike the AMap SDK, which searches for
                // an address within that radius.
                if (!"gps".equals(query.latLonType)) {
                    GpsPointBean wgs = Mars2Earth.transform_mars_2_earth(lat, lon);
                    lat = wgs.m_lat;
                    lon = wgs.m_lon;
                }
                String text = null;
                try {
                    if (Geocoder.isPresent()) {
                        List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1);
                        if (list != null && !list.isEmpty()) {
                            text = addressText(list.get(0));
                        }
                    }
                } catch (Exception e) {
                    text = null;
                }
                final RegeocodeResult result = text == null ? null : new RegeocodeResult(new RegeocodeAddress(text));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, result == null ? CODE_UNKNOWN_ERROR : CODE_SUCCESS);
                        }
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
        return sb.length() == 0 ? null : sb.toString();
    }
}
