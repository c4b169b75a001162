/*
 * Shows the full-screen dialog: it records the current screen size as the baseline for
 * FullScreenAd's ticker, scales the player to fit, then shows the dialog and widens its window to
 * the screen.
 */
package com.elvovia.oemad;

import android.view.WindowManager;

final class FullScreenShowRunnable implements Runnable {
    final FullScreenAd fullScreenAd;
    FullScreenShowRunnable(FullScreenAd ad) {
        fullScreenAd = ad;
    }

    @Override
    public final void run() {
        fullScreenAd.player.setInBackground(false);
        fullScreenAd.videoWidth = fullScreenAd.screenMetrics.getScreenWidth();
        fullScreenAd.videoHeight = fullScreenAd.screenMetrics.getScreenHeight();
        final float scale = AdViewUtils.computeScale(fullScreenAd.adSettings, fullScreenAd.videoWidth, fullScreenAd.videoHeight);
        fullScreenAd.player.setScaleX(scale);
        fullScreenAd.player.setScaleY(scale);
        fullScreenAd.dialog.show();
        // The window is resized after show(), starting from a copy of its current attributes so
        // that only width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(fullScreenAd.dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        fullScreenAd.dialog.getWindow().setAttributes(lp);
    }
}
