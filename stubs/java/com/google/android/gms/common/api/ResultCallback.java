// Stand-in for Google Play services sign-in (com.google.android.gms.auth, common): a sign-in service that can't run here.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
