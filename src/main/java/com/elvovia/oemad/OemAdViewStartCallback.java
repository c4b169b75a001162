/*
 * On every start it builds the mid-movie overlays, removes the preview image and clears the paused
 * and inBackground flags. On the first start it moves the controller from LOADED to SHOWING under
 * the controller lock. It then sends the IMPRESSION beacon with verification parameters, fires the
 * impression tracking event, may pin the ad in the cache and posts a start notification to the
 * main handler. firstStart is cleared whatever that path does.
 */
package com.elvovia.oemad;

import java.util.Map;

/**
 * Handles the start of playback. The first start reports the impression to the controller,
 * later starts notify the view's listener.
 */
final class OemAdViewStartCallback implements VideoPlayerView.StartCallback {
    final OemAdView adView;
    OemAdViewStartCallback(OemAdView adView) {
        this.adView = adView;
    }
    @Override
    public final void onStart() {
        // Generate the imageviews for countdown/etc.
        int[] tracker = new int[] { 0, 0, 0, 0, 0 };

        // Same overlay setup as on resume, with the same 0 to 4 index rule for tracker, but
        // existing overlays are not cleared first, so one still attached to a parent is kept and
        // not duplicated.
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
                adView.startImage = ViewUtils.createInfoIcon(adView.context);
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

        // The preview image is dropped for good, so later starts find the field null.
        ViewUtils.removeFromParent(adView.backgroundImage);
        adView.backgroundImage = null;
        adView.paused = false;
        adView.inBackground = false;
        if (adView.firstStart) {
            OemFiveAdController controller = adView.adController;
            impression: {
                // The check and the move from LOADED to SHOWING happen under lock, so only
                // one caller can make that move.
                synchronized (controller.lock) {
                    // Any other state, including SHOWING from an earlier move, is reported as
                    // INVALID_STATE, and the labeled break skips the rest of the impression.
                    if (controller.state != OemFiveAdState.LOADED) {
                        controller.onError(OemFiveAdListener.ErrorCode.INVALID_STATE, null);
                        break impression;
                    }
                    controller.state = OemFiveAdState.SHOWING;
                }

                SizedAd currentSizedAd = controller.sizedAd.get();
                if (currentSizedAd == null) {
                    controller.onError(
                            OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
                            OemFiveAdController.TAG + ": sizedAd is null on onStart()");
                }
                else {
                    Ad.Vast verification = currentSizedAd.ad.vast;
                    // The second argument is true only when the VAST payment info asks for its
                    // beacon on IMPRESSION; a null vast or paymentInfo gives false.
                    Map<String, String> params = controller.buildBeaconParams(
                            verification,
                            verification != null
                                    && verification.paymentInfo != null
                                    && verification.paymentInfo.paymentBeaconType == Ad.Vast.PaymentBeaconType.IMPRESSION);
                    // The impression is always reported at position 0, not at the current
                    // position.
                    controller.beaconReporter.onAdReady(
                            controller,
                            0,
                            AdEventType.IMPRESSION,
                            controller.getDisplayMode(),
                            params);

                    controller.fireEvent(Ad.ExtraTrackingEventType.IMPRESSION);

                    // The ad is pinned in the cache when it has VAST data, or otherwise when its
                    // frequency cap triggers on START.
                    if (verification != null) {
                        controller.adCache.pinAd(currentSizedAd.ad.ccId);
                    }
                    else if (currentSizedAd.ad.frequencyCapType == AdTrigger.START) {
                        controller.adCache.pinAd(currentSizedAd.ad.ccId);
                    }

                    controller.beaconReporter.onClosed();

                    final OemFiveAdListener currentListener = controller.listener.get();
                    if (currentListener != null) {
                        controller.mainHandler.post(new StartNotifyRunnable(controller, currentListener));
                    }
                }
            }
            // Cleared on every path through the impression block, errors included, so a failed
            // first start is not retried and later starts go to listenerRef.
            adView.firstStart = false;
        }
        else {
            OemAdView.AdViewListener listener = adView.listenerRef.get();
            if (listener != null) {
                listener.onReady(adView);
            }
        }
    }
}
