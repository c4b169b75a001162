/*
 * On each progress tick it updates the countdown text, pauses or resumes playback to follow the
 * view's visibility, and passes the position to the controller.
 */
package com.elvovia.oemad;

final class OemAdViewProgressCallback implements VideoPlayerView.ProgressCallback {
    final OemAdView adView;
    OemAdViewProgressCallback(OemAdView adView) {
        this.adView = adView;
    }

    // This is also used for displaying the countdown timer.
    @Override
    public final void onProgress() {
        final int currentlyPlayingMs = adView.getCurrentPosition();
        try {
            final int playtimeLeftMs = adView.duration - currentlyPlayingMs;
            if (adView.countdownText != null) {
                if (playtimeLeftMs > 5000) { // 5 sec = 5*1000 ms
                    adView.countdownText.setText("");
                }
                else {
                    // Rounds up to whole seconds: 4200 ms left shows 5, 999 ms shows 1, and
                    // exactly 5000 ms shows 6 because only values above 5000 blank the text.
                    int showVal = playtimeLeftMs / 1000 + 1;
                    adView.countdownText.setText(String.valueOf(showVal));
                }
            }
        }
        catch (IllegalStateException e) {
            // do nothing
        }

        boolean shouldPlay = false;
        boolean shouldPause = false;

        // Update the state of the movieView based on whether it's visible to the user
        synchronized (adView.pauseLock) {
            // Resumes only when visible, mostly visible, not finished and not held by a tap or the
            // background; pauses when playing but not visible or not mostly visible.
            if (adView.isVisibleToUser() && adView.isMostlyVisible() && !adView.isPlaying() && !adView.isCompleted() && !adView.paused && !adView.inBackground) {
                shouldPlay = true;
            }
            else if ((!adView.isVisibleToUser() || !adView.isMostlyVisible()) && adView.isPlaying()) {
                shouldPause = true;
            }
        }

        if (shouldPlay) {
            adView.resume();
        }
        else if (shouldPause) {
            adView.pause();
        }

        adView.adController.onUpdate(currentlyPlayingMs);
    }
}
