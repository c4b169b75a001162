// Stand-in for the Twitter SDK (com.twitter.sdk.android, Fabric 1.x): a sign-in and share service that can't run here.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(final String detailMessage) {
        super(detailMessage);
    }
}
