/*
 * Polls a VideoPlayerView, reposting itself to the main-thread handler every 200 ms. Each run
 * clears progressScheduled. While the player is playing, a run also keeps the screen on and
 * refills both retry budgets to 3. Each run then stores any positive position in lastPosition and
 * calls the progress callback. It reschedules while shouldKeepPolling holds, which after the
 * texture view is gone allows three more runs.
 */
package com.elvovia.oemad;

final class ProgressUpdater implements Runnable {
    final VideoPlayerView videoPlayerView;

    ProgressUpdater(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }

    public void run() {
        boolean playerActive;

        synchronized (videoPlayerView.lock) {
            videoPlayerView.progressScheduled = false;
            playerActive = videoPlayerView.isPlayerActive();
        }
        if (playerActive) {
            videoPlayerView.setKeepScreenOn(true);
            synchronized (videoPlayerView.lock) {
                videoPlayerView.errorRetries = 3;
                videoPlayerView.pollRetries = 3;
            }
        }

        int pos = videoPlayerView.getCurrentPosition();

        if (pos > 0) {
            videoPlayerView.lastPosition = pos;
        }
        VideoPlayerView.ProgressCallback progressListener = videoPlayerView.progressListener.get();

        if (progressListener != null) {
            progressListener.onProgress();
        }
        synchronized (videoPlayerView.lock) {
            if (videoPlayerView.shouldKeepPolling()) {
                if (!videoPlayerView.progressScheduled) {
                    videoPlayerView.progressScheduled = true;
                    videoPlayerView.mainHandler.postDelayed(this, 200L);
                }
            }
        }
    }
}
