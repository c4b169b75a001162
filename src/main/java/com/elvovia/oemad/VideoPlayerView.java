/*
 * A FrameLayout that plays one video URL through a MediaPlayer drawing into a TextureView. It
 * passes click, start, pause, resume, progress, completion and error events to optional callbacks.
 * The player is created only once the texture's surface is available, is prepared asynchronously,
 * and is started by resume. The listener classes and ProgressUpdater update the shared fields
 * under lock from player callbacks. playbackState is 0 after reset, 1 once prepareAsync is issued,
 * 2 when prepared, 3 after start, 4 after pause, 5 on completion and -1 on failure. Cropping
 * places the video either in an offset box inside a fixed-size base layer or filling the whole
 * view.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

class VideoPlayerView extends FrameLayout {
    final String videoUrl;
    @Nullable
    MediaPlayer mediaPlayer;
    /**
     * Guards the player, surface, texture view and state fields. ErrorListener, PreparedListener,
     * PlaybackCompletionListener and ProgressUpdater synchronize on it as well.
     */
    final Object lock = new Object();
    private final FrameLayout baseLayer;
    private final FrameLayout.LayoutParams offsetParams;
    private final Context context;
    private FrameLayout videoContainer;
    private FrameLayout.LayoutParams videoParams;
    private boolean volumeEnabled = true;
    /**
     * playbackState follows what the player has reached. targetState records what was asked for:
     * resume sets 3, pause sets 4, and surface destruction sets 0.
     */
    int playbackState;
    int targetState;
    private boolean hasStarted;
    boolean completed;
    @Nullable
    private TextureView textureView;
    @Nullable
    private Surface surface;
    @Nullable
    private ImageView lastFrameView;
    /**
     * True while a ProgressUpdater post is pending, so only one polling loop runs at a time.
     */
    boolean progressScheduled = false;
    int duration;
    /**
     * The last known position in milliseconds, kept across player teardown so a recreated player
     * can seek back to it.
     */
    int lastPosition;
    /**
     * Set whenever the player is torn down, by surface destruction or an error retry, so that the
     * next start first seeks to lastPosition.
     */
    boolean seekPending;
    final Handler mainHandler;
    private final Rect visibleRect = new Rect();
    static final String TAG = VideoPlayerView.class.toString();

    /**
     * Both budgets are refilled to 3 by ProgressUpdater while playing. errorRetries limits player
     * recreations in ErrorListener, and pollRetries limits polling runs after the texture view is
     * gone.
     */
    int errorRetries = 3;
    int pollRetries = 3;

    final AtomicReference<Object> preparedData = new AtomicReference<>();
    /**
     * The callbacks are held in atomic references, so they can be set and read from any thread
     * without taking the lock.
     */
    final AtomicReference<StartCallback> startCallback = new AtomicReference<>();
    final AtomicReference<CompletionCallback> completionCallback = new AtomicReference<>();
    final AtomicReference<VideoClickListener> clickListener = new AtomicReference<>();
    final AtomicReference<PauseCallback> pauseListener = new AtomicReference<>();
    final AtomicReference<ResumeCallback> resumeListener = new AtomicReference<>();
    final AtomicReference<ProgressCallback> progressListener = new AtomicReference<>();
    final AtomicReference<ErrorCallback> errorListener = new AtomicReference<>();

    /**
     * The base layer is baseWidth by baseHeight. The video box is width by height, shifted left
     * and up by the margins. For example, width 400 with margin_left 100 gives leftMargin -100 and
     * rightMargin 300.
     */
    public VideoPlayerView(Context context, String videoUrl, int width, int height, int margin_left, int margin_top, int baseWidth, int baseHeight) {
        super(context);
        this.context = context;
        this.videoUrl = videoUrl;
        baseLayer = new FrameLayout(context);
        FrameLayout.LayoutParams baseParams = new FrameLayout.LayoutParams(
                baseWidth,
                baseHeight);
        addView(baseLayer, baseParams);
        offsetParams = new FrameLayout.LayoutParams(width, height);
        offsetParams.leftMargin = -margin_left;
        offsetParams.topMargin = -margin_top;
        offsetParams.rightMargin = width - margin_left;
        offsetParams.bottomMargin = height - margin_top;
        // videoContainer must be set before reset runs, because releasePlayer walks that
        // container's children.
        videoContainer = baseLayer;
        videoParams = offsetParams;
        mainHandler = new Handler(Looper.getMainLooper());
        // reset leaves both states at 0 with no player. The texture view and player are only
        // created when the view becomes visible or resume is called.
        reset();
    }

    public final void resume() {
        new StringBuilder("resume. mTargetState = ").append(targetState);
        boolean isReappearing;

        synchronized (lock) {
            // A missing texture view, or targetState 0 (the initial state or after surface
            // destruction), means only a texture view is added. That call does not start the
            // player. targetState becomes 3 in either case.
            isReappearing = (targetState == 0) || (textureView == null);
            targetState = 3;
        }
        if (isReappearing) {
            addTextureView();
        } else {
            boolean resumed = false;
            boolean justStarted = false;

            synchronized (lock) {
                // The player is started only once it is prepared or further along and a surface
                // exists. Otherwise nothing but targetState changes.
                if (isReadyToPlay()) {
                    mediaPlayer.setSurface(surface);
                    // After a teardown, seekPending restores the saved position before start.
                    if (playbackState != 1 && seekPending) {
                        seekPending = false;
                        mediaPlayer.seekTo(lastPosition);
                    }
                    mediaPlayer.start();
                    // The still image captured by pause or completion is removed once the video
                    // draws again.
                    ViewUtils.removeFromParent(lastFrameView);
                    lastFrameView = null;
                    playbackState = 3;
                    // The first start reports onStart and zeroes lastPosition; later starts
                    // report onResume.
                    if (!hasStarted) {
                        justStarted = true;
                        hasStarted = true;
                        lastPosition = 0;
                    } else {
                        resumed = true;
                    }
                }
                // Both callbacks run while the lock is still held, so they must not wait on
                // another thread that needs the lock.
                if (justStarted) {
                    StartCallback listener = startCallback.get();

                    if (listener != null) {
                        listener.onStart();
                    }
                }
                if (resumed) {
                    ResumeCallback listener = resumeListener.get();

                    if (listener != null) {
                        listener.onResume();
                    }
                }
            }
        }
    }

    public final void pause() {
        synchronized (lock) {
            // The current frame is captured as an image overlay so the paused picture stays on
            // screen. targetState is set to 4 even when nothing was playing, and the pause
            // callback fires in every case, outside the lock.
            if (isReadyToPlay() && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                captureLastFrame();
                playbackState = 4;
            }
            targetState = 4;
        }
        PauseCallback listener = pauseListener.get();

        if (listener != null) {
            listener.onPause();
        }
    }

    public final void setVolumeEnabled(boolean volumeEnabled) {
        synchronized (lock) {
            this.volumeEnabled = volumeEnabled;
            applyVolume();
        }
    }

    /**
     * Callers hold the lock. This does nothing without a player, so each newly created player gets
     * the setting by calling this right after construction.
     */
    void applyVolume() {
        if (mediaPlayer != null) {
            final float volume;

            if (volumeEnabled) {
                volume = 1f;
            } else {
                volume = 0f;
            }
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public final boolean isVolumeEnabled() {
        synchronized (lock) {
            return volumeEnabled;
        }
    }

    /**
     * Restores the initial state: releases the player, surface and texture view and clears every
     * progress flag.
     */
    protected final void reset() {
        synchronized (lock) {
            releasePlayer();
            playbackState = 0;
            targetState = 0;
            hasStarted = false;
            completed = false;
            seekPending = false;
            lastPosition = 0;
        }
    }

    /**
     * getBitmap may give no bitmap, and then nothing is added. The image uses the same container
     * and layout params as the video so it covers the video exactly, and clicks on it go to the
     * same click listener.
     */
    void captureLastFrame() {
        Bitmap lastFrame = null;
        if (textureView != null) {
            lastFrame = textureView.getBitmap();
        }

        if (lastFrame != null) {
            lastFrameView = new ImageView(context);
            lastFrameView.setImageBitmap(lastFrame);
            lastFrameView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    VideoClickListener listener = clickListener.get();

                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
            videoContainer.addView(lastFrameView, videoParams);
        }
    }

    public final void stop() {
        synchronized (lock) {
            releasePlayer();
        }
    }

    /**
     * Callers hold the lock. The player is reset before release, and the surface wrapper is
     * released last.
     */
    final void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Each texture view has its listener cleared, so its destruction does not run the surface
        // teardown again. Its removal is posted 600 ms later on the main thread, which keeps this
        // loop's indices valid.
        for (int i = 0; i < this.videoContainer.getChildCount(); i++) {
            View child = this.videoContainer.getChildAt(i);

            if (child instanceof TextureView) {
                ((TextureView) child).setSurfaceTextureListener(null);
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        ViewUtils.removeFromParent(child);
                    }
                }, 600);
            }
        }
        textureView = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public final boolean isPlaying() {
        synchronized (lock) {
            return isPlayerActive();
        }
    }

    final boolean isPlayerActive() {
        return (mediaPlayer != null && isReadyToPlay() && mediaPlayer.isPlaying());
    }

    public final boolean isStarted() {
        synchronized (lock) {
            return hasStarted;
        }
    }

    public final boolean isCompleted() {
        synchronized (lock) {
            return completed;
        }
    }

    /**
     * True only with a player, a surface and a state of 2 or higher.
     */
    final boolean isReadyToPlay() {
        return (mediaPlayer != null && surface != null && playbackState != -1 && playbackState != 0 && playbackState != 1);
    }

    final boolean shouldKeepPolling() {
        synchronized (lock) {
            // Polling continues while a texture view exists. After that, the post-decrement allows
            // three more runs: 3, 2 and 1 pass, and 0 stops.
            return textureView != null || pollRetries-- > 0;
        }
    }

    /**
     * Checks the view is shown, the screen is on, and this view and its window are VISIBLE.
     */
    public final boolean isVisibleToUser() {
        synchronized (lock) {
            if (!isShown()) {
                return false;
            }

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            if (!powerManager.isScreenOn()) {
                return false;
            }

            if (getVisibility() != View.VISIBLE) {
                return false;
            }

            if (getWindowVisibility() != View.VISIBLE) {
                return false;
            }

            // Walks this view and every ancestor View, failing on zero alpha or a visibility other
            // than VISIBLE. The walk stops at the first parent that is not a View.
            ViewParent p = this;

            while (p != null && p instanceof View) {
                View v = (View) p;

                if (v.getAlpha() <= 0 || v.getVisibility() != View.VISIBLE) {
                    return false;
                }
                p = v.getParent();
            }
            return true;
        }
    }

    /**
     * True when the base layer's on-screen visible rectangle has no negative edge and covers more
     * than half of the layer's area. For example, a 400 by 300 layer needs more than 60000 visible
     * square pixels.
     */
    public final boolean isMostlyVisible() {
        synchronized (lock) {
            return (baseLayer.getGlobalVisibleRect(visibleRect) &&
                    visibleRect.left >= 0 &&
                    visibleRect.right >= 0 &&
                    visibleRect.top >= 0 &&
                    visibleRect.bottom >= 0 &&
                    (visibleRect.right - visibleRect.left) * (visibleRect.bottom - visibleRect.top)
                            > baseLayer.getWidth() * baseLayer.getHeight() / 2);
        }
    }

    /**
     * After completion this returns the duration. While playing it refreshes lastPosition from the
     * player; otherwise it returns the last stored value.
     */
    public final int getCurrentPosition() {
        synchronized (lock) {
            if (completed) {
                return duration;
            }

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                lastPosition = mediaPlayer.getCurrentPosition();
            }
            return lastPosition;
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // addTextureView does nothing when a texture view exists or playback has completed, so
        // repeated visibility events add nothing extra.
        if (visibility == View.VISIBLE) {
            addTextureView();
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            addTextureView();
        }
    }

    /**
     * A new listener is built on each call but is attached only when a new texture view is created
     * below.
     */
    final void addTextureView() {
        TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
            private final String tag = TextureView.SurfaceTextureListener.class.toString();

            // The Surface wraps the texture here, but it is handed to the player only in resume.
            // Player creation waits for this callback.
            public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                synchronized (lock) {
                    VideoPlayerView.this.surface = new Surface(surface);
                }

                MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(VideoPlayerView.this);
                MediaPlayer.OnErrorListener errorListener = new ErrorListener(VideoPlayerView.this);
                MediaPlayer.OnInfoListener infoListener = new InfoListener(VideoPlayerView.this);
                MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(VideoPlayerView.this);
                MediaPlayer.OnSeekCompleteListener seekListener = new SeekCompleteListener(VideoPlayerView.this);

                synchronized (lock) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        applyVolume();
                        mediaPlayer.setOnPreparedListener(preparedListener);
                        mediaPlayer.setOnInfoListener(infoListener);
                        mediaPlayer.setOnCompletionListener(completionListener);
                        mediaPlayer.setOnSeekCompleteListener(seekListener);
                        mediaPlayer.setOnErrorListener(errorListener);
                        mediaPlayer.setDataSource(videoUrl);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setScreenOnWhilePlaying(true);
                        // prepareAsync returns at once, and PreparedListener later moves the state
                        // from 1 to 2. On the failures caught below, both states become -1, so
                        // isReadyToPlay stays false.
                        mediaPlayer.prepareAsync();
                        playbackState = 1;
                    } catch (IOException ex) {
                        new StringBuilder("Unable to open video: ").append(videoUrl);
                        playbackState = -1;
                        targetState = -1;
                    } catch (IllegalArgumentException ex) {
                        new StringBuilder("Unable to open video: ").append(videoUrl);
                        playbackState = -1;
                        targetState = -1;
                    }
                }
            }

            public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            // pause runs first, re-entering the lock, while textureView is still set, so the last
            // frame is captured and the pause callback fires. targetState 0 then makes the next
            // resume add a fresh texture view.
            public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                synchronized (lock) {
                    if (isPlayerActive()) {
                        pause();
                    }
                    targetState = 0;
                    // The old view is captured before the field is cleared, and its removal is
                    // posted to the main thread instead of being done inside this callback.
                    final TextureView oldTextureView = textureView;

                    mainHandler.post(new Runnable() {
                        public void run() {
                            ViewUtils.removeFromParent(oldTextureView);
                        }
                    });
                    textureView = null;
                    seekPending = true;
                    //release media player
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    if (VideoPlayerView.this.surface != null) {
                        VideoPlayerView.this.surface.release();
                        VideoPlayerView.this.surface = null;
                    }
                }
                // Returning true lets the TextureView release the SurfaceTexture itself; this code
                // has already released its own Surface wrapper.
                return true;
            }

            public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };

        synchronized (lock) {
            // No texture view is added after completion, so the captured last frame remains the
            // final picture.
            if (textureView == null && !completed) {
                this.textureView = new TextureView(context);
                this.textureView.setSurfaceTextureListener(listener);
                this.textureView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        VideoClickListener listener = clickListener.get();

                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                });
                this.videoContainer.addView(this.textureView, this.videoParams);
            }
        }
    }

    /**
     * Cropped places the video in the offset box inside the base layer; otherwise it fills this
     * view, centred. Views added later use the new container and params.
     */
    final void setCropped(boolean cropped) {
        if (cropped) {
            videoParams = offsetParams;
            videoContainer = baseLayer;
        } else {
            videoParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            videoContainer = this;
        }
        // An attached texture view is detached and addTextureView is called for the new container.
        // An attached still image is moved to the new container directly.
        if (textureView != null && textureView.getParent() != null) {
            ViewUtils.removeFromParent(textureView);
            addTextureView();
        }
        if (lastFrameView != null && lastFrameView.getParent() != null) {
            ViewUtils.removeFromParent(lastFrameView);
            videoContainer.addView(lastFrameView, videoParams);
        }
    }

    interface VideoClickListener {
        void onClick();
    }

    interface StartCallback {
        void onStart();
    }

    interface ResumeCallback {
        void onResume();
    }

    interface PauseCallback {
        void onPause();
    }

    interface CompletionCallback {
        void onCompletion();
    }

    interface ProgressCallback {
        void onProgress();
    }

    interface ErrorCallback {
        void onError(int what, int extra);
    }
}
