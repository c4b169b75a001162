// Stand-in for Google Play services maps (com.google.android.gms.maps): a map renderer that can't run here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map: it keeps the markers and the camera it is given; the stand-in draws nothing.
 */
public final class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return this.uiSettings;
    }

    public void addMarker(final MarkerOptions options) {
        this.markers.add(options);
    }

    public void moveCamera(final CameraUpdate update) {
        this.camera = update;
    }
}
