// Stand-in for the Flurry analytics service (com.flurry.android): a service that can't run here; events go to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Writes each analytics event to android.util.Log.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = true;

    private FlurryAgent() {
    }

    /**
     * Turns the agent's own messages on or off; events are logged either way.
     */
    public static void setLogEnabled(final boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(final Context context, final String apiKey) {
        if (logEnabled) {
            Log.i(TAG, "init " + context.getPackageName());
        }
    }

    public static void logEvent(final String eventId, final Map<String, String> parameters) {
        Log.i(TAG, eventId + (parameters != null ? " " + parameters : ""));
    }
}
