/*
 * Reattaches an ad view and then posts an update at the given position to the main thread, so the
 * progress checks run for that position after the view is in place; if no SizedAd is stored,
 * attachAdView does nothing and onUpdate reports an internal error.
 */
package com.elvovia.oemad;

final class ReplayAfterLoadRunnable implements Runnable {
    final OemFiveAdController controller;
    final OemAdView adView;
    final int position;

    ReplayAfterLoadRunnable(OemFiveAdController controller, OemAdView adView, int position) {
        this.controller = controller;
        this.adView = adView;
        this.position = position;
    }
    @Override
    public final void run() {
        controller.attachAdView(adView);
        controller.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                controller.onUpdate(position);
            }
        });
    }
}
