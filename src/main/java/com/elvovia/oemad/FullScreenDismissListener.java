/*
 * Routes any dismissal of the full-screen dialog into FullScreenAd.exitFullScreen, whose once-only
 * guard absorbs repeated calls.
 */
package com.elvovia.oemad;

import android.content.DialogInterface;

final class FullScreenDismissListener implements DialogInterface.OnDismissListener {
    final FullScreenAd fullScreenAd;
    FullScreenDismissListener(FullScreenAd ad) {
        fullScreenAd = ad;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fullScreenAd.exitFullScreen();
    }
}
