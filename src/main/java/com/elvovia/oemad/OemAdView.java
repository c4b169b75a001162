package com.elvovia.oemad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

/**
 * View that plays a video ad and hosts its overlay views.
 */
class OemAdView extends VideoPlayerView {
    /**
     * Prefix for the media player error messages built in OemAdViewErrorCallback.
     */
    static final String LOG_TAG = OemAdView.class.getName();
    final Context context;
    final SizedAd sizedAd;
    final FrameLayout container;
    final FrameLayout overlay;
    final OemFiveAdController adController;

    // Resets the playback state and sets playback up again.
    public final void play() {
        reset();
        synchronized (pauseLock) {
            paused = false;
            inBackground = false;
        }
        super.addTextureView();
    }

    // Guards paused and inBackground.
    final Object pauseLock = new Object();
    boolean paused = false;
    boolean inBackground = false;
    /**
     * Only the decision is made under pauseLock. pause() and resume() are called after the lock is
     * released.
     */
    public final void setInBackground(boolean inBackground) {
        boolean doResume = false;
        boolean doPause = false;

        synchronized (pauseLock) {
            if (this.inBackground == inBackground) {
                return;
            }
            // Before start or after completion the new value is not stored, so a later call with
            // the same value is not ignored.
            if (!isStarted() || isCompleted()) {
                return;
            }
            this.inBackground = inBackground;
            if (inBackground && isPlaying()) {
                doPause = true;
            }
            else if (!inBackground) {
                doResume = true;
            }
        }

        if (doResume) {
            resume();
        }
        else if (doPause) {
            pause();
        }
    }

    // Returns whether playback is held because the view is in the background.
    public final boolean isPaused() {
        boolean result = false;

        synchronized (pauseLock) {
            if (inBackground) {
                result = true;
            }
        }

        return result;
    }
    /**
     * True until the first onStart. That start reports the impression, and every later start goes
     * to listenerRef instead.
     */
    boolean firstStart = true;
    /**
     * Atomic, so the listener can be set and read from different threads without pauseLock.
     */
    final AtomicReference<OemAdView.AdViewListener> listenerRef = new AtomicReference<>();

    interface AdViewListener {
        // Called on every start of playback after the first one.
        void onReady(OemAdView adView);
    }

    // Listeners the controller installs in attachAdView, before prepare().
    interface FirstFrameRenderedListener {
        void onFirstFrameRendered();
    }

    interface ClickListener {
        void onClick(int pos);
    }

    interface QuestionnaireAnswerListener {
        void onQuestionnaireAnswer(int pos, int answer);
    }

    interface StartListener {
        void onStart();
    }

    interface ViewThroughListener {
        void onViewThrough(int pos);
    }

    interface UpdateListener {
        void onUpdate(int pos);
    }

    interface CloseListener {
        void onClose(int pos);
    }

    final AtomicReference<FirstFrameRenderedListener> firstFrameListener = new AtomicReference<>();
    final AtomicReference<ClickListener> clickListener = new AtomicReference<>();
    final AtomicReference<QuestionnaireAnswerListener> questionnaireListener = new AtomicReference<>();
    final AtomicReference<StartListener> startListener = new AtomicReference<>();
    final AtomicReference<ViewThroughListener> viewThroughListener = new AtomicReference<>();
    final AtomicReference<UpdateListener> updateListener = new AtomicReference<>();
    final AtomicReference<CloseListener> closeListener = new AtomicReference<>();

    /**
     * Hands the player's events to this ad's callbacks, then sets up playback. Playback starts
     * once the view is mostly visible.
     */
    final void prepare() {
        startCallback.set(new OemAdViewStartCallback(this));
        pauseListener.set(new OemAdViewPauseCallback(this));
        resumeListener.set(new OemAdViewResumeCallback(this));
        progressListener.set(new OemAdViewProgressCallback(this));
        completionCallback.set(new OemAdViewCompletionCallback(this));
        errorListener.set(new OemAdViewErrorCallback(this));
        super.clickListener.set(new OemAdViewClickListener(this));
        addTextureView();
    }

    // Preview image shown until playback starts.
    @Nullable ImageView backgroundImage;

    // These may be null.
    @Nullable ImageView startImage;
    @Nullable TextView countdownText;

    public OemAdView(
            @NonNull Context context,
            @NonNull SizedAd sizedAd,
            @Nullable FrameLayout container,
            @NonNull FrameLayout overlay,
            @NonNull OemFiveAdController adController) {
        super(
                context,
                sizedAd.ad.movie.url,
                sizedAd.adUnitSize.width,
                sizedAd.adUnitSize.height,
                sizedAd.cropAreaOfMovie.width,
                sizedAd.cropAreaOfMovie.height,
                sizedAd.movieUnitArea.width,
                sizedAd.movieUnitArea.height);

        this.context = context;
        this.sizedAd = sizedAd;
        // container is never null after this line. When none is given, this view stands in for it.
        this.container = (container == null) ? this : container;
        this.overlay = overlay;
        this.adController = adController;

        // Decoded on the constructing thread and sized to the whole ad unit. decodeFile returns
        // null for an unreadable file, which leaves the image empty.
        if (this.sizedAd.ad.previewImage != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(this.sizedAd.ad.previewImage.localPath);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                this.sizedAd.adUnitSize.width,
                this.sizedAd.adUnitSize.height);
            this.backgroundImage = new ImageView(this.context);
            this.backgroundImage.setImageBitmap(bitmap);
            this.addView(backgroundImage, params);
        }
        else {
            backgroundImage = null;
        }
    }

    private View.OnTouchListener touchListener = null;
    final void setTouchListener(@Nullable View.OnTouchListener listener) {
        // Stored first so that addView also hands it to views added later. Null clears the
        // listener.
        touchListener = listener;

        ViewUtils.setTouchListener(this, touchListener);

        if (container != null) {
            ViewUtils.setTouchListener(container, touchListener);
        }
    }

    // This copies the touch listener to every added view.
    @Override
    public void addView(@NonNull View view, ViewGroup.LayoutParams params) {
        // The listener is set after the superclass has attached the view.
        super.addView(view, params);
        ViewUtils.setTouchListener(view, touchListener);
    }
}
