/*
 * Marks a VideoPlayerView finished when its MediaPlayer completes. Under the view's lock it sets
 * both states to 5 and sets completed. It captures the last frame as an image before releasePlayer
 * clears the texture view, then calls the completion callback outside the lock.
 */
package com.elvovia.oemad;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoPlayerView videoPlayerView;

    PlaybackCompletionListener(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }

    public final void onCompletion(MediaPlayer mp) {
        synchronized (videoPlayerView.lock) {
            videoPlayerView.playbackState = 5;
            videoPlayerView.targetState = 5;
            videoPlayerView.completed = true;
            videoPlayerView.captureLastFrame();
            videoPlayerView.releasePlayer();
        }
        VideoPlayerView.CompletionCallback completionListener = videoPlayerView.completionCallback.get();

        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }
}
