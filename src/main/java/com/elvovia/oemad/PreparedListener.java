/*
 * Once a VideoPlayerView's MediaPlayer has prepared, records its duration and sets both states to
 * 2, but does not start playback. It then runs a ProgressUpdater immediately unless one is already
 * scheduled, which begins the 200 ms progress polling loop.
 */
package com.elvovia.oemad;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoPlayerView videoPlayerView;

    PreparedListener(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }

    public final void onPrepared(MediaPlayer mp) {
        videoPlayerView.duration = mp.getDuration();
        videoPlayerView.playbackState = 2;
        videoPlayerView.targetState = 2;
        videoPlayerView.preparedData.get();
        final ProgressUpdater progressUpdater = new ProgressUpdater(this.videoPlayerView);
        boolean needsUpdate = false;

        synchronized (videoPlayerView.lock) {
            if (!videoPlayerView.progressScheduled) {
                needsUpdate = true;
            }
        }
        if (needsUpdate) {
            progressUpdater.run();
        }
    }
}
