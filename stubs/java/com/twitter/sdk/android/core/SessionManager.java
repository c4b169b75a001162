// Stand-in for the Twitter SDK (com.twitter.sdk.android, Fabric 1.x): a sign-in and share service that can't run here.
package com.twitter.sdk.android.core;

/**
 * Keeps the session of the signed-in user, if any.
 */
public class SessionManager<T> {

    private T activeSession;

    public synchronized T getActiveSession() {
        return this.activeSession;
    }

    public synchronized void setActiveSession(final T session) {
        this.activeSession = session;
    }

    public synchronized void clearActiveSession() {
        this.activeSession = null;
    }
}
