/*
 * Receives seek-complete events for a VideoPlayerView. It only takes the view's lock briefly and
 * changes no state.
 */
package com.elvovia.oemad;

import android.media.MediaPlayer;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final VideoPlayerView videoPlayerView;

    SeekCompleteListener(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }

    public final void onSeekComplete(MediaPlayer mp) {
        synchronized (videoPlayerView.lock) {
            String tag = VideoPlayerView.TAG;
        }
    }
}
