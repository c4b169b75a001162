/*
 * Runs when the video ends: it removes the info icon and countdown overlays, may build and show a
 * post-movie view from the ad's post-movie config, and then reports the view-through to the
 * controller at the final position.
 */
package com.elvovia.oemad;

final class OemAdViewCompletionCallback implements VideoPlayerView.CompletionCallback {
    final OemAdView adView;
    OemAdViewCompletionCallback(OemAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void onCompletion() {
        // Nulling the fields lets onStart or onResume create fresh overlays if playback starts
        // again.
        ViewUtils.removeFromParent(adView.startImage);
        adView.startImage = null;

        ViewUtils.removeFromParent(adView.countdownText);
        adView.countdownText = null;

        AdContainer otherView = null;

        if (adView.sizedAd.ad.config != null && adView.sizedAd.ad.config.postMovieConfig != null) {
            final Ad.Config.PostMovieConfig config = adView.sizedAd.ad.config.postMovieConfig;
            // Replays get no post-movie view.
            if (config.postMovieEventType != Ad.Config.PostMovieEventType.REPLAY_WITH_BEACON && config.postMovieEventType != Ad.Config.PostMovieEventType.REPLAY_WITHOUT_BEACON) {
                // Only these six formats get a post-movie view; CUSTOM_LAYOUT or any other format
                // leaves otherView null.
                switch (adView.sizedAd.adFormat) {
                case INTERSTITIAL_PORTRAIT:
                case INTERSTITIAL_LANDSCAPE:
                case IN_FEED:
                case BOUNCE:
                case W300_H250:
                case W320_H180:
                    // The layout type picks the view class, and a null sub-config for that type,
                    // such as lastFrame for LAST_FRAME, leaves otherView null so nothing is shown.
                    switch(config.postMovieLayoutType) {
                    case LAST_FRAME:
                        if (config.lastFrame != null) {
                            otherView = new AdOverlay(adView.context, adView.sizedAd, adView, adView.container, adView.overlay, adView.adController, config.lastFrame);
                        }
                        break;
                    case HTML_PROMPT:
                        if (config.htmlPrompt != null) {
                            otherView = new WebAdView(adView.context, adView.sizedAd, adView, adView.container, adView.overlay, adView.adController, config.htmlPrompt);
                        }
                        break;
                    case OS_PROMPT:
                        if (config.osPrompt != null) {
                            otherView = new InstallDialog(adView.context, adView.sizedAd, adView, adView.container, adView.overlay, adView.adController, config.osPrompt);
                        }
                        break;
                    }
                }
            }
        }

        // The view is stored on the controller before build() and show() run on it.
        if (otherView != null) {
            adView.adController.replayView = otherView;
            otherView.build();
            otherView.show();
        }

        // Reported on every completion, whether or not a post-movie view was built.
        adView.adController.onViewThrough(adView.getCurrentPosition());
    }
}
