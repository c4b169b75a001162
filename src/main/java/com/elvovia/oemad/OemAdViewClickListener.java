/*
 * Turns a tap on the playing video into the action that the ad's format-specific click config asks
 * for. It reads the play position once, picks the click config matching sizedAd.adFormat, and
 * drops the tap when that config is missing or playback has not reached its enable time. The
 * action then pauses or resumes playback under pauseLock, flips the controller's sound setting, or
 * passes the click to the controller as a redirect; custom layouts skip the config and only leave
 * full screen.
 */
package com.elvovia.oemad;

final class OemAdViewClickListener implements VideoPlayerView.VideoClickListener {
    final OemAdView adView;
    OemAdViewClickListener(OemAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void onClick() {
        String tag = OemAdView.LOG_TAG;

        // Without any ad config every tap is ignored, custom layouts included.
        if (adView.sizedAd.ad.config == null) {
            return;
        }

        final int playtimeMs = adView.getCurrentPosition();
        final Ad.Config.ClickConfig clickConfig;

        switch (adView.sizedAd.adFormat) {
        case IN_FEED:
            if (adView.sizedAd.ad.config.inFeedConfig == null) {
                return;
            }
            clickConfig = adView.sizedAd.ad.config.inFeedConfig.clickConfig;
            break;
        case INTERSTITIAL_PORTRAIT:
            if (adView.sizedAd.ad.config.interstitialPortraitConfig == null) {
                return;
            }
            clickConfig = adView.sizedAd.ad.config.interstitialPortraitConfig.clickConfig;
            break;
        case INTERSTITIAL_LANDSCAPE:
            if (adView.sizedAd.ad.config.interstitialLandscapeConfig == null) {
                return;
            }
            clickConfig = adView.sizedAd.ad.config.interstitialLandscapeConfig.clickConfig;
            break;
        case BOUNCE:
            if (adView.sizedAd.ad.config.bounceConfig == null) {
                return;
            }
            clickConfig = adView.sizedAd.ad.config.bounceConfig.clickConfig;
            break;
        case W320_H180:
            if (adView.sizedAd.ad.config.w320H180Config == null) {
                return;
            }
            clickConfig = adView.sizedAd.ad.config.w320H180Config.clickConfig;
            break;
        case W300_H250:
            if (adView.sizedAd.ad.config.w300H250Config == null) {
                return;
            }
            clickConfig = adView.sizedAd.ad.config.w300H250Config.clickConfig;
            break;
        case CUSTOM_LAYOUT:
            // A custom layout tap only calls toggleFullScreen while the controller reports full
            // screen, and otherwise does nothing.
            if (adView.adController.isFullScreen()) {
                adView.adController.toggleFullScreen(playtimeMs);
            }
            return;
        default:
            return;
        }

        // Example: with enablePlaytimeMs 3000, a tap at 2999 ms is dropped and one at 3000 ms
        // proceeds.
        if (clickConfig == null || playtimeMs < clickConfig.enablePlaytimeMs) {
            return;
        }

        switch (clickConfig.clickType) {
        case PAUSE_RESUME:
            boolean doResume = false;
            boolean doPause = false;
            synchronized (adView.pauseLock) {
                if (!adView.isStarted() || adView.isCompleted()) {
                    // This break leaves the switch and releases pauseLock.
                    break;
                }
                // Toggles only while paused agrees with the player: paused false and playing true
                // becomes paused true and a pause, paused true and not playing becomes a resume,
                // and any mismatch, such as stopped but not paused, changes nothing.
                if (!adView.paused == adView.isPlaying()) {
                    adView.paused = !adView.paused;
                    if (adView.isPlaying()) {
                        doPause = true;
                    }
                    else {
                        doResume = true;
                    }
                }
            }
            // pause() and resume() run after pauseLock is released, as in setInBackground.
            if (doResume) {
                adView.resume();
            }
            else if (doPause) {
                adView.pause();
            }
            break;
        case TOGGLE_SOUND:
            adView.adController.setSoundEnabled(!adView.adController.soundEnabled.get());
            break;
        case REDIRECT:
            adView.adController.onClick(playtimeMs);
            break;
        }
    }
}
