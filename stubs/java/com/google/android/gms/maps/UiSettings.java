// Stand-in for Google Play services maps (com.google.android.gms.maps): a map renderer that can't run here.
package com.google.android.gms.maps;

/**
 * Which gestures move the map.
 */
public final class UiSettings {

    private boolean zoomGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(final boolean enabled) {
        this.zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(final boolean enabled) {
        this.scrollGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(final boolean enabled) {
        this.rotateGesturesEnabled = enabled;
    }
}
