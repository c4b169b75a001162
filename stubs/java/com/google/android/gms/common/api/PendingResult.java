// Stand-in for Google Play services sign-in (com.google.android.gms.auth, common): a sign-in service that can't run here.
package com.google.android.gms.common.api;

import stubs.StandIn;

/**
 * A call's result; the stand-in has it at once and hands it to the callback on the main thread.
 */
public class PendingResult<R> {

    final R result;

    public PendingResult(final R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(PendingResult.this.result);
            }
        });
    }
}
