// Stand-in for the Fabric SDK (io.fabric.sdk.android): a service that can't run here; starting kits is logged.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts the given kits; the stand-in kits need nothing started, so this only logs them.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(final Context context, final Kit... kits) {
        for (final Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
