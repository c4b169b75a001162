// Stand-in for Google Play services maps (com.google.android.gms.maps): a map renderer that can't run here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * @return 0: the stand-in needs nothing set up
     */
    public static int initialize(final Context context) {
        return 0;
    }
}
