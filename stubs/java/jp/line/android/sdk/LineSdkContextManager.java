// Stand-in for the LINE SDK 3.x (jp.line.android.sdk): a sign-in service that can't run here.
package jp.line.android.sdk;

import android.content.Context;

/**
 * Holds the SDK context made by initialize.
 */
public final class LineSdkContextManager {

    private static LineSdkContext sdkContext;

    private LineSdkContextManager() {
    }

    public static synchronized void initialize(final Context context) {
        if (sdkContext == null) {
            sdkContext = new LineSdkContext();
        }
    }

    public static synchronized LineSdkContext getSdkContext() {
        if (sdkContext == null) {
            throw new IllegalStateException("LineSdkContextManager.initialize() has not been called");
        }
        return sdkContext;
    }
}
