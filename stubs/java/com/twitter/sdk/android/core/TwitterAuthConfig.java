// Stand-in for the Twitter SDK (com.twitter.sdk.android, Fabric 1.x): a sign-in and share service that can't run here.
package com.twitter.sdk.android.core;

/**
 * The app's consumer key and secret; the stand-in signs in without them.
 */
public class TwitterAuthConfig {

    public TwitterAuthConfig(final String consumerKey, final String consumerSecret) {
    }
}
