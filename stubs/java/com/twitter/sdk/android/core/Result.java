// Stand-in for the Twitter SDK (com.twitter.sdk.android, Fabric 1.x): a sign-in and share service that can't run here.
package com.twitter.sdk.android.core;

/**
 * What a successful request returns.
 */
public class Result<T> {

    public final T data;

    public Result(final T data) {
        this.data = data;
    }
}
