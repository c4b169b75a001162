// Stand-in for the LINE SDK 3.x (jp.line.android.sdk): a sign-in service that can't run here.
package jp.line.android.sdk.login;

import android.app.Activity;

import stubs.StandIn;

/**
 * Signs in the account of stubs/signin.properties, or cancels when it names none.
 */
public class LineAuthManager {

    /**
     * @return a future that completes on the main thread
     */
    public LineLoginFuture login(final Activity activity) {
        final LineLoginFuture future = new LineLoginFuture();
        final LineLoginFuture.Progress progress = StandIn.signInAccount() != null
                ? LineLoginFuture.Progress.SUCCESS : LineLoginFuture.Progress.CANCELED;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                future.complete(progress);
            }
        });
        return future;
    }
}
