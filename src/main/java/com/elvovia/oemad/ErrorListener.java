/*
 * Handles MediaPlayer errors for a VideoPlayerView. For one specific what/extra pair it resets the
 * failed player and, while the view's retry budget lasts, swaps in a fresh MediaPlayer wired to
 * new listeners and prepares the same URL again asynchronously. Any other error, an exhausted
 * budget or a failed reopen sets both view states to -1 and passes what and extra to the view's
 * error callback. The handler returns true in every case, so MediaPlayer does not go on to call
 * the completion listener.
 */
package com.elvovia.oemad;

import android.media.AudioManager;
import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {
    final VideoPlayerView videoPlayerView;

    ErrorListener(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }

    public final boolean onError(MediaPlayer mp, int what, int extra) {
        final String tag = VideoPlayerView.TAG;

        String.format("onError: what=%d, extra=%d", what, extra);
        // On error (-38, 0) the player is recreated a limited number of times
        if (what == -38 && extra == 0) {
            boolean shouldRetry = false;

            mp.setSurface(null);
            // The surface is detached and the player reset before the view's lock is taken.
            mp.reset();
            synchronized (videoPlayerView.lock) {
                // The post-decrement means that with errorRetries at 3, three recreations happen
                // and the fourth such error sees 0 and gives up. ProgressUpdater restores the
                // budget to 3 while playback runs. seekPending makes the next resume seek back to
                // lastPosition.
                shouldRetry = videoPlayerView.errorRetries-- > 0;
                videoPlayerView.seekPending = true;
            }
            if (shouldRetry) {
                // The listeners are built outside the lock and give the new player the same wiring
                // as addTextureView does.
                MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(videoPlayerView);
                MediaPlayer.OnErrorListener errorListener = new ErrorListener(videoPlayerView);
                MediaPlayer.OnInfoListener infoListener = new InfoListener(videoPlayerView);
                MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(videoPlayerView);
                MediaPlayer.OnSeekCompleteListener seekListener = new SeekCompleteListener(videoPlayerView);

                boolean opened = false;
                synchronized (videoPlayerView.lock) {
                    try {
                        // The old player is released before it is replaced. The view's volume
                        // setting is then reapplied to the new one.
                        mp.release();
                        videoPlayerView.mediaPlayer = new MediaPlayer();
                        videoPlayerView.applyVolume();
                        videoPlayerView.mediaPlayer.setOnPreparedListener(preparedListener);
                        videoPlayerView.mediaPlayer.setOnInfoListener(infoListener);
                        videoPlayerView.mediaPlayer.setOnCompletionListener(completionListener);
                        videoPlayerView.mediaPlayer.setOnSeekCompleteListener(seekListener);
                        videoPlayerView.mediaPlayer.setOnErrorListener(errorListener);
                        videoPlayerView.mediaPlayer.setDataSource(videoPlayerView.videoUrl);
                        videoPlayerView.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        videoPlayerView.mediaPlayer.setScreenOnWhilePlaying(true);
                        videoPlayerView.mediaPlayer.prepareAsync();
                        // State 1 marks a prepare in progress; PreparedListener moves it to 2 when
                        // preparation finishes.
                        videoPlayerView.playbackState = 1;
                        opened = true;
                    } catch (java.io.IOException ex) {
                        // A failed reopen leaves opened false, so control falls through to the
                        // general failure path below. That path reports the original what and
                        // extra.
                        new StringBuilder("Unable to open video: ").append(videoPlayerView.videoUrl);
                        videoPlayerView.playbackState = -1;
                        videoPlayerView.targetState = -1;
                    } catch (IllegalArgumentException ex) {
                        new StringBuilder("Unable to open video: ").append(videoPlayerView.videoUrl);
                        videoPlayerView.playbackState = -1;
                        videoPlayerView.targetState = -1;
                    }
                }
                if (opened) {
                    return true;
                }
            }
        }
        synchronized (videoPlayerView.lock) {
            videoPlayerView.playbackState = -1;
            videoPlayerView.targetState = -1;
        }
        VideoPlayerView.ErrorCallback errorListener = videoPlayerView.errorListener.get();

        if (errorListener != null) {
            errorListener.onError(what, extra);
        }
        // Returning true tells MediaPlayer the error was handled.
        return true;
    }
}
