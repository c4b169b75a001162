/*
 * Reacts to playback resuming: it rebuilds the info icon and countdown overlays from the mid-movie
 * config, then sends a RESUME beacon, fires the RESUME tracking event and posts a notification for
 * the controller's listener to the main handler.
 */
package com.elvovia.oemad;

final class OemAdViewResumeCallback implements VideoPlayerView.ResumeCallback {
    final OemAdView adView;
    OemAdViewResumeCallback(OemAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void onResume() {
        // Wipe the imageviews for countdown/etc.
        ViewUtils.removeFromParent(adView.startImage);
        adView.startImage = null;

        ViewUtils.removeFromParent(adView.countdownText);
        adView.countdownText = null;

        // Regenerate the imageviews for countdown/etc.
        int[] tracker = new int[] { 0, 0, 0, 0, 0 };

        // The tracker array counts views placed per corner and is indexed by CornerPosition.value,
        // so that value must stay within 0 to 4 or indexing throws.
        if (adView.sizedAd.ad.config != null
                && adView.sizedAd.ad.config.midMovieConfig != null) {
            final Ad.Config.MidMovieConfig config = adView.sizedAd.ad.config.midMovieConfig;
            final int movieUnitLength =
                    ViewUtils.unitLength(adView.sizedAd.movieUnitArea.width, adView.sizedAd.movieUnitArea.height);
            final int adUnitWidth = adView.sizedAd.adUnitSize.width;
            final int adUnitHeight = adView.sizedAd.adUnitSize.height;

            // generate start image icon
            if (config.infoIconPosition != Ad.Config.CornerPosition.NONE
                    && (adView.startImage == null || adView.startImage.getParent() == null)) {
                // Both fields were cleared above, so each overlay is always recreated when its
                // position is not NONE.
                adView.startImage = ViewUtils.createInfoIcon(adView.context);
                // The post-increment passes the corner's current slot and then advances it: an
                // icon and a countdown in the same corner get slots 0 and 1, while in different
                // corners both get 0.
                adView.addView(
                        adView.startImage,
                        ViewUtils.createLayoutParams(
                                config.infoIconPosition, movieUnitLength,
                                tracker[config.infoIconPosition.value]++, adUnitWidth, adUnitHeight));
            }
            // generate countdown timer
            if (config.countDownPosition != Ad.Config.CornerPosition.NONE
                    && (adView.countdownText == null || adView.countdownText.getParent() == null)) {
                adView.countdownText = ViewUtils.createCountdownText(adView.context, adUnitWidth, adUnitHeight);
                adView.addView(
                        adView.countdownText,
                        ViewUtils.createLayoutParams(
                                config.countDownPosition, movieUnitLength,
                                tracker[config.countDownPosition.value]++, adUnitWidth, adUnitHeight));
            }
        }

        OemFiveAdController controller = adView.adController;

        final int playtimeMs = adView.getCurrentPosition();

        SizedAd currentSizedAd = controller.sizedAd.get();
        // A missing ad is reported as an internal error after the overlays are already rebuilt,
        // and the beacon, the event and the notification are skipped.
        if (currentSizedAd == null) {
            controller.onError(
                    OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
                    OemFiveAdController.TAG + ": sizedAd is null on onResume()");
            return;
        }

        // The beacon carries the position at the moment of resuming.
        controller.beaconReporter.onAdReady(
                controller,
                playtimeMs,
                AdEventType.RESUME,
                controller.getDisplayMode(),
                null);

        controller.fireEvent(Ad.ExtraTrackingEventType.RESUME);

        final OemFiveAdListener currentListener = controller.listener.get();
        if (currentListener != null) {
            controller.mainHandler.post(new ResumeNotifyRunnable(controller, currentListener));
        }
    }
}
