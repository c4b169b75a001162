/*
 * Builds the playback control strip of a full-screen ad. It is a horizontal row of optional left
 * icons, the elapsed-time label, a seek bar that takes the remaining width, the duration label and
 * optional right icons, on a rounded coloured background. Sizes derive from the screen width at
 * construction, and ratios is rewritten so the overlay that places the bar computes the same
 * height. Touches on the seek bar are gathered by its listener and reported once per release to
 * the caller's SeekListener, with a flag telling whether the user actually moved it. Icon clicks
 * go straight to the ad controller.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class PlaybackControlBar extends FrameLayout {
    private static final String TAG = PlaybackControlBar.class.getName();
    private final Context context;
    private final FullScreenAd controller;
    private final Bitmap pauseIcon;
    private final Bitmap playIcon;
    /**
     * Ad length in milliseconds, read once at construction; it sets the initial progress and the
     * duration label.
     */
    final int duration;
    final SeekBar seekBar;
    /**
     * Set by a user drag when seeking is allowed, and reset on each touch release.
     */
    boolean seeking;
    final TextView timeLabel;
    /**
     * Width fraction and aspect ratio for the bar. The ratio for the current orientation is
     * replaced by the measured one below.
     */
    final Ad.FullScreenConfigs.ElementSize ratios;
    /**
     * Records which element type each icon view shows, so iconFor can supply that view's bitmap
     * later.
     */
    final List<Pair<Object, ImageView>> iconViews;

    PlaybackControlBar(final Context context, final FullScreenAd controller, final DeviceInfo screenMetrics, final Ad.FullScreenConfigs.SeekBarConfig config, final SeekListener seekListener) {
        super(context);
        this.iconViews = new ArrayList<Pair<Object, ImageView>>();
        this.context = context;
        this.controller = controller;
        this.duration = controller.getDuration();
        // Position at construction, used for the initial progress and the elapsed-time label.
        final int cp = controller.player.getCurrentPosition();
        this.pauseIcon = BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.ic_media_pause);
        this.playIcon = BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.ic_media_play);
        this.seekBar = new SeekBar(context);
        // Progress runs from 0 to 100, a percentage of the duration.
        this.seekBar.setMax(100);
        this.seekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)new SeekBar.OnSeekBarChangeListener() {
            // Last progress chosen by the user; it only matters while seeking is true.
            private int pr;

            public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Programmatic progress changes, and drags when seeking is not allowed, are
                // ignored, so seeking stays false.
                if (config.seekable && fromUser) {
                    PlaybackControlBar.this.seeking = true;
                    this.pr = progress;
                }
            }

            public final void onStartTrackingTouch(final SeekBar seekBar) {
                // If the running animation is a hold or fade from fadeOut, clearing its listener
                // before cancelling stops the end callback. That callback would otherwise detach
                // the bar while the user is dragging.
                final Animation animation = PlaybackControlBar.this.getAnimation();
                if (animation != null) {
                    animation.setAnimationListener((Animation.AnimationListener)null);
                    animation.cancel();
                }
                PlaybackControlBar.this.clearAnimation();
            }

            public final void onStopTrackingTouch(final SeekBar seekBar) {
                // A seek reports the dragged value; otherwise the current progress is passed with
                // isSeek false. seeking is reset before the callback, so the next touch starts
                // clean.
                final int p = PlaybackControlBar.this.seeking ? this.pr : seekBar.getProgress();
                final boolean isSeek = PlaybackControlBar.this.seeking;
                PlaybackControlBar.this.seeking = false;
                seekListener.onSeek(seekBar, p, isSeek);
            }
        });
        // Integer percentage of the position: 7500 ms of 30000 gives 25. The duration must be
        // nonzero here, because integer division by zero throws.
        this.seekBar.setProgress(this.seekBar.getMax() * cp / this.duration);
        this.ratios = new Ad.FullScreenConfigs.ElementSize();
        this.ratios.portraitWidth = 0.9;
        this.ratios.portraitAspectRatio = 0.111;
        this.ratios.landscapeWidth = 0.9;
        this.ratios.landscapeAspectRatio = 0.0625;
        final int orientation = screenMetrics.getOrientation();
        final int w = screenMetrics.getScreenWidth();
        final int h = screenMetrics.getScreenHeight();
        final int barHeight;
        int unitWidth;
        // The bar is at least as tall as the seek bar's track; the aspect ratio is adjusted to the real height
        if (orientation == OrientationConstants.PORTRAIT) {
            // For a 1080 px wide portrait screen, 1080 × 0.9 × 0.111 truncates to 107, so
            // barHeight is 107 unless the track's minimum height is larger. unitWidth is 972 / 10
            // = 97, and the stored ratio becomes 107 / 970. The overlay then gets width 972 and
            // height 107 from computeLayoutParams.
            barHeight = Math.max(this.seekBar.getProgressDrawable().getMinimumHeight(), (int)(w * this.ratios.portraitWidth * this.ratios.portraitAspectRatio));
            unitWidth = (int)(w * this.ratios.portraitWidth) / 10;
            this.ratios.portraitAspectRatio = barHeight / (double)(unitWidth * 10);
        }
        else {
            barHeight = Math.max(this.seekBar.getProgressDrawable().getMinimumHeight(), (int)(w * this.ratios.landscapeWidth * this.ratios.landscapeAspectRatio));
            unitWidth = (int)(w * this.ratios.landscapeWidth) / 10;
            this.ratios.landscapeAspectRatio = barHeight / (double)(unitWidth * 10);
        }
        this.timeLabel = new TextView(context);
        this.timeLabel.setText(formatTime(cp));
        this.timeLabel.setTextColor(Color.WHITE);
        this.timeLabel.setGravity(Gravity.CENTER);
        this.timeLabel.setSingleLine(true);
        final TextView durationLabel = new TextView(context);
        durationLabel.setText(formatTime(this.duration));
        durationLabel.setTextColor(Color.WHITE);
        durationLabel.setGravity(Gravity.CENTER);
        durationLabel.setSingleLine(true);
        LinearLayout leftGroup = null;
        if (config.leftElements != null && config.leftElements.size() > 0) {
            leftGroup = new LinearLayout(this.context);
            leftGroup.setOrientation(LinearLayout.HORIZONTAL);
            leftGroup.setGravity(Gravity.CENTER_VERTICAL);
            // Left icons keep the config order. A type with no case, or a missing bitmap, produces
            // no view and is skipped.
            for (int i = 0; i < config.leftElements.size(); ++i) {
                final Ad.FullScreenConfigs.SeekBarLeftElementType t = config.leftElements.get(i);
                ImageView button = null;
                switch (t) {
                    case PAUSE_RESUME: {
                        button = this.createPauseButton();
                        break;
                    }
                    case TOGGLE_SOUND: {
                        button = this.createMuteButton();
                        break;
                    }
                }
                if (button != null) {
                    this.iconViews.add(Pair.of(t, button));
                    // Icons are square at nine tenths of unitWidth with a twentieth as margin on
                    // each side. With unitWidth 97, each takes 87 plus 4 + 4, so 95 px of width.
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(unitWidth * 9 / 10, unitWidth * 9 / 10);
                    layoutParams.setMargins(unitWidth / 20, unitWidth / 20, unitWidth / 20, unitWidth / 20);
                    leftGroup.addView(button, layoutParams);
                }
            }
        }
        LinearLayout rightGroup = null;
        if (config.rightElements != null && config.rightElements.size() > 0) {
            rightGroup = new LinearLayout(this.context);
            rightGroup.setOrientation(LinearLayout.HORIZONTAL);
            rightGroup.setGravity(Gravity.CENTER_VERTICAL);
            // Right icons are added in reverse, so the first configured one ends up rightmost, at
            // the bar's outer edge.
            for (int i = config.rightElements.size() - 1; i >= 0; --i) {
                final Ad.FullScreenConfigs.SeekBarRightElementType t2 = config.rightElements.get(i);
                ImageView button = null;
                switch (t2) {
                    case PAUSE_RESUME: {
                        button = this.createPauseButton();
                        break;
                    }
                    case TOGGLE_SOUND: {
                        button = this.createMuteButton();
                        break;
                    }
                }
                if (button != null) {
                    this.iconViews.add(Pair.of(t2, button));
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(unitWidth * 9 / 10, unitWidth * 9 / 10);
                    layoutParams.setMargins(unitWidth / 20, unitWidth / 20, unitWidth / 20, unitWidth / 20);
                    rightGroup.addView(button, layoutParams);
                }
            }
        }
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        if (leftGroup != null) {
            layout.addView(leftGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        layout.addView(this.timeLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight));
        // Weight 1 on the seek bar lets it take all the width left after the labels and icon
        // groups.
        layout.addView(this.seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight, 1.0f));
        layout.addView(durationLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight));
        if (rightGroup != null) {
            layout.addView(rightGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        this.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ViewUtils.setBackground(this, AdViewUtils.roundedBackground(ViewUtils.toColor(config.backgroundColorArgb)));
    }

    @Nullable
    private ImageView createPauseButton() {
        // The left-side enum constant is used for both sides, since iconFor returns the same
        // bitmap for either enum. The icon reflects the state at creation: pause while playing,
        // play otherwise.
        final Bitmap b = this.iconFor(Ad.FullScreenConfigs.SeekBarLeftElementType.PAUSE_RESUME);
        if (b == null) {
            return null;
        }
        final ImageView iv = new ImageView(this.context);
        iv.setImageBitmap(b);
        iv.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                PlaybackControlBar.this.controller.togglePlayPause();
            }
        });
        return iv;
    }

    @Nullable
    private ImageView createMuteButton() {
        final Bitmap b = this.iconFor(Ad.FullScreenConfigs.SeekBarLeftElementType.TOGGLE_SOUND);
        if (b == null) {
            return null;
        }
        final ImageView iv = new ImageView(this.context);
        iv.setImageBitmap(b);
        iv.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                // Flips sound from the controller's current state rather than from a flag kept
                // here.
                PlaybackControlBar.this.controller.setSoundEnabled(!PlaybackControlBar.this.controller.isSoundEnabled());
            }
        });
        return iv;
    }

    /**
     * Takes milliseconds and returns minutes and seconds, both zero-padded to two digits. 125000
     * gives ms 125, mi 2, se 5, so "02:05". Minutes do not wrap at 60, so 3725000 gives "62:05".
     */
    static String formatTime(final int p) {
        final int ms = p / 1000;
        final int mi = ms / 60;
        final int se = (p - mi * 1000 * 60) / 1000;
        return String.format("%02d:%02d", mi, se);
    }

    @Nullable
    final Bitmap iconFor(final Object which) {
        final Bitmap playPause = this.controller.player.isPlaying() ? this.pauseIcon : this.playIcon;
        final Bitmap mute = this.controller.isSoundEnabled() ? ViewUtils.soundOnIcon : ViewUtils.soundOffIcon;
        if (which instanceof Ad.FullScreenConfigs.SeekBarLeftElementType) {
            switch ((Ad.FullScreenConfigs.SeekBarLeftElementType)which) {
                case PAUSE_RESUME: {
                    return playPause;
                }
                case TOGGLE_SOUND: {
                    return mute;
                }
            }
        }
        if (which instanceof Ad.FullScreenConfigs.SeekBarRightElementType) {
            switch ((Ad.FullScreenConfigs.SeekBarRightElementType)which) {
                case PAUSE_RESUME: {
                    return playPause;
                }
                case TOGGLE_SOUND: {
                    return mute;
                }
            }
        }
        return null;
    }

    /**
     * Callback for a finished touch on the seek bar, passing the bar, the progress to use and
     * whether the user dragged it.
     */
    interface SeekListener
    {
        void onSeek(final SeekBar p0, final int p1, final boolean p2);
    }
}
