// Stand-in for the Twitter SDK (com.twitter.sdk.android, Fabric 1.x): a sign-in and share service that can't run here.
package com.twitter.sdk.android.core;

/**
 * A signed-in user.
 */
public class TwitterSession {

    private final long userId;

    public TwitterSession(final long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return this.userId;
    }
}
