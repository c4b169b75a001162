// Stand-in for the Puree logging library (com.cookpad.puree): no registry serves it.
package com.cookpad.puree;

import android.util.Log;

import com.cookpad.puree.outputs.PureeOutput;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Hands each log, as JSON, to the outputs registered for its class.
 */
public final class Puree {

    private static final String TAG = "Puree";
    private static final Gson GSON = new Gson();
    private static PureeConfiguration configuration;

    private Puree() {
    }

    public static synchronized void initialize(final PureeConfiguration configuration) {
        Puree.configuration = configuration;
        for (final PureeOutput output : configuration.getAllOutputs()) {
            output.initialize();
        }
    }

    /**
     * Before initialize, the log is dropped with a warning.
     */
    public static void send(final PureeLog log) {
        final PureeConfiguration configuration = Puree.configuration;
        if (configuration == null) {
            Log.w(TAG, "Puree is not initialized; dropped " + log.getClass().getSimpleName());
            return;
        }
        final JsonObject jsonLog = GSON.toJsonTree(log).getAsJsonObject();
        for (final PureeOutput output : configuration.getOutputs(log.getClass())) {
            output.receive(jsonLog.deepCopy());
        }
    }
}
