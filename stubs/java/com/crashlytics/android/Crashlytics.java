// Stand-in for the Crashlytics crash reporting service (com.crashlytics.android): a service that can't run here; reports go to the log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit; its core writes reports to android.util.Log.
 */
public class Crashlytics extends Kit {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }
}
