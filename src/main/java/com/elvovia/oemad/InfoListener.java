/*
 * Receives MediaPlayer info events for a VideoPlayerView and returns false, leaving them unhandled
 * and changing no view state.
 */
package com.elvovia.oemad;

import android.media.MediaPlayer;

final class InfoListener implements MediaPlayer.OnInfoListener {
    final VideoPlayerView videoPlayerView;

    InfoListener(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }

    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        final String tag = VideoPlayerView.TAG;

        String.format("onInfo: what=%d, extra=%d", what, extra);
        return false;
    }
}
