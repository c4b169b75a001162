// Stand-in for the Crashlytics crash reporting service (com.crashlytics.android): a service that can't run here; reports go to the log.
package com.crashlytics.android.core;

import android.util.Log;

/**
 * Writes non-fatal exceptions and messages to android.util.Log.
 */
public class CrashlyticsCore {

    public void logException(final Throwable throwable) {
        Log.w("Crashlytics", "non-fatal", throwable);
    }

    public void log(final int priority, final String tag, final String msg) {
        Log.println(priority, tag, msg);
    }
}
