// Stand-in for Google Play services maps (com.google.android.gms.maps): a map renderer that can't run here.
package com.google.android.gms.maps.model;

/**
 * A marker to put on a map: its place and title.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(final LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(final String title) {
        this.title = title;
        return this;
    }
}
