/*
 * Stand-in for the AMap 3D map SDK's SupportMapFragment (the SDK is not served by any registry): a
 * fragment (the framework's, as the FragmentActivity stand-in hands on to the framework
 * FragmentManager) whose view is a MapView; getMap() gives that MapView's AMap.
 */
package com.amap.api.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mapView();
    }

    public AMap getMap() {
        return mapView().getMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    private MapView mapView() {
        if (mapView == null) {
            mapView = new MapView(getActivity());
        }
        return mapView;
    }
}
