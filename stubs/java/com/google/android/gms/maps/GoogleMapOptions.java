// Stand-in for Google Play services maps (com.google.android.gms.maps): a map renderer that can't run here.
package com.google.android.gms.maps;

/**
 * How a map is shown; the stand-in shows no map, so it keeps them only.
 */
public final class GoogleMapOptions {

    private boolean liteMode;

    public GoogleMapOptions liteMode(final boolean enabled) {
        this.liteMode = enabled;
        return this;
    }
}
