/*
 * Reacts to the player pausing: it sends a PAUSE beacon at the current position, fires the PAUSE
 * tracking event and posts a notification for the controller's listener to the main handler.
 */
package com.elvovia.oemad;

final class OemAdViewPauseCallback implements VideoPlayerView.PauseCallback {
    final OemAdView adView;
    OemAdViewPauseCallback(OemAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void onPause() {
        OemFiveAdController controller = adView.adController;

        final int playtimeMs = adView.getCurrentPosition();

        SizedAd currentSizedAd = controller.sizedAd.get();
        // A missing ad on the controller is reported as an internal error and skips the beacon,
        // the event and the notification.
        if (currentSizedAd == null) {
            controller.onError(
                    OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
                    OemFiveAdController.TAG + ": sizedAd is null on onPause()");
            return;
        }

        controller.beaconReporter.onAdReady(
                controller,
                playtimeMs,
                AdEventType.PAUSE,
                controller.getDisplayMode(),
                null);

        controller.fireEvent(Ad.ExtraTrackingEventType.PAUSE);

        final OemFiveAdListener currentListener = controller.listener.get();
        if (currentListener != null) {
            controller.mainHandler.post(new PauseNotifyRunnable(controller, currentListener));
        }
    }
}
