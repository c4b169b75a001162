// Stand-in for Google Play services sign-in (com.google.android.gms.auth, common): a sign-in service that can't run here.
package com.google.android.gms.common.api;

/**
 * A result that may be there already; the stand-in's always is.
 */
public class OptionalPendingResult<R> extends PendingResult<R> {

    public OptionalPendingResult(final R result) {
        super(result);
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return this.result;
    }
}
