// Stand-in for Google Play services maps (com.google.android.gms.maps): a map renderer that can't run here.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows an empty view in place of the map, and hands its GoogleMap to each
 * getMapAsync callback once the view exists.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

    public static SupportMapFragment newInstance(final GoogleMapOptions options) {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (final OnMapReadyCallback callback : this.pendingCallbacks) {
            callback.onMapReady(this.map);
        }
        this.pendingCallbacks.clear();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(this.map);
        } else {
            this.pendingCallbacks.add(callback);
        }
    }
}
