/*
 * Builds the mid-playback overlay of the full-screen ad: the player view centred at the ad's movie
 * size, plus optional exit, redirect, sound-toggle and seek-bar elements chosen by a
 * MidButtonPlacementConfig. Each element is sized from the current screen, anchored, recorded in
 * viewActions with its display type, and either attached at once or left for the tap handlers.
 * setupOverlays rebuilds every element and is rerun by addContent, onSizeChanged and refresh.
 * FullScreenAd drives the class: its 200 ms ticker calls onSizeChanged when the screen changes and
 * setProgress with the playback position, and the handlers call back into it.
 */
package com.elvovia.oemad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.HashMap;
import java.util.Map;

class AdOverlayView extends AdContentView {
    private static final String logTag = AdOverlayView.class.toString();

    private final Activity activity;

    private final OemAdView player;

    private final SizedAd adSettings;

    /**
     * Owner that receives the play/pause, sound, seek, redirect and exit requests raised by this
     * overlay's handlers.
     */
    final FullScreenAd parentAd;

    // extracted ads configuration
    final Ad.FullScreenConfigs.MidButtonPlacementConfig adSpec;

    // extracted window size info.
    private final DeviceInfo screenInfo;

    // field that holds on to the display type for a particular view
    final Map<View, Ad.FullScreenConfigs.DisplayType> viewActions;

    // Icons of the sound toggle button; only one of them is attached at a time.
    @Nullable
    private View playIcon;
    /**
     * Fills toggleContainer with whichever sound icon is attached; both icons are added with this
     * one params object.
     */
    private final FrameLayout.LayoutParams fullLayoutParams;
    @Nullable
    private View pauseIcon;
    @Nullable
    private FrameLayout toggleContainer;

    // The seek/playback bar.
    @Nullable
    private PlaybackControlBar seekOverlay;

    /**
     * Only stores collaborators; no view is attached until addContent runs.
     */
    AdOverlayView(Activity activity,
                  OemAdView player,
                  SizedAd adSettings,
                  FullScreenAd parent,
                  Ad.FullScreenConfigs.MidButtonPlacementConfig adSpec,
                  DeviceInfo screenInfo) {
        super(activity);

        this.viewActions = new HashMap<>();
        this.seekOverlay = null;
        this.toggleContainer = null;
        this.fullLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        this.activity = activity;

        this.player = player;
        this.adSettings = adSettings;
        this.parentAd = parent;
        this.adSpec = adSpec;

        this.screenInfo = screenInfo;
    }

    @Override
    final int getOrientation() {
        // FullScreenAd.showTopContent applies this to the activity before it posts addContent.
        return AdViewUtils.resolveOrientation(this.activity, this.adSpec.orientationType);
    }

    /*
        Populates the overlay with the video playback view (and the layout params),
        in addition to any UI elements (buttons, seek bar, etc).
     */
    @Override
    final void addContent() {
        // The player is added before any overlay element, and a FrameLayout draws later children
        // on top, so the buttons and seek bar sit above the video. The layout size is the unscaled
        // movie size; onSizeChanged scales it.
        this.addView(this.player, new FrameLayout.LayoutParams(this.adSettings.movieSize.width, this.adSettings.movieSize.height, Gravity.CENTER));
        this.setupOverlays();
    }

    @Override
    final void onSizeChanged(int w, int h) {
        // Scaling changes only the drawn size around the view's centre, which is the default
        // pivot, so the centred movie grows or shrinks in place.
        final float scale = AdViewUtils.computeScale(this.adSettings, w, h);
        this.player.setScaleX(scale);
        this.player.setScaleY(scale);
        // Overlay sizes come from the screen dimensions, so every element is rebuilt for the new
        // size.
        this.setupOverlays();
    }

    @Override
    final void setProgress(int p) {
        // Copied to a local so the null check and the uses below see the same bar even if
        // setupOverlays replaces the field.
        final PlaybackControlBar bar = this.seekOverlay;
        if(bar != null) {
            // While bar.seeking is set the thumb is left alone, so the tick does not fight a drag
            // in progress.
            if(!bar.seeking) {
                // Multiplying before dividing keeps integer precision, and bar.duration must be
                // nonzero: with max 1000, p 15000 and duration 30000 the thumb goes to 1000 *
                // 15000 / 30000 = 500.
                bar.seekBar.setProgress(bar.seekBar.getMax() * p / bar.duration);
            }
            bar.timeLabel.setText(PlaybackControlBar.formatTime(p));
            // Each bound image view gets the bitmap iconFor returns for its key; a null bitmap
            // keeps the image it already shows.
            for(Pair<Object, ImageView> binding : bar.iconViews) {
                final Bitmap bitmap = bar.iconFor(binding.first);
                if(bitmap != null) {
                    ((ImageView) binding.second).setImageBitmap(bitmap);
                }
            }
        }
        // Run on every tick, so the sound icon follows sound changes made anywhere, including the
        // toggle's own click.
        this.updatePlayPauseIcon();
    }

    /*
        Add a view to the video overlay.
     */
    private void addOverlayView(View view,
                                Ad.FullScreenConfigs.ElementSize elementSize,
                                Ad.FullScreenConfigs.ElementPosition elementPosition,
                                Ad.FullScreenConfigs.DisplayType displayType) {
        // get current orientation
        final int orientation = this.screenInfo.getOrientation();
        // get orientation specific current SCREEN dimensions
        final int w = this.screenInfo.getScreenWidth();
        final int h = this.screenInfo.getScreenHeight();
        // compute the size for this view overlay
        final FrameLayout.LayoutParams lp = AdViewUtils.computeLayoutParams(orientation, elementSize, w);
        // apply the anchor to the view layout params
        AdViewUtils.applyAnchor(lp, elementPosition);
        // track this view action
        this.viewActions.put(view, displayType);
        // set the view layout params
        view.setLayoutParams(lp);
        // add the view to the overlay
        switch(displayType) {
            // ALWAYS elements are attached immediately and stay visible.
            case ALWAYS:
                this.addView(view);
                break;
            // An ON_TAP element is attached only when tapControlConfig exists and visibleByDefault
            // is set, and it fades after hideAfterBeginningMs if that is given. Otherwise it is
            // only recorded in viewActions, which the tap handlers pass to
            // AdViewUtils.showElements. Display types with no case here are also only recorded.
            case ON_TAP:
                if(this.adSpec.tapControlConfig != null) {
                    if(this.adSpec.tapControlConfig.visibleByDefault) {
                        this.addView(view);
                        if(this.adSpec.tapControlConfig.hideAfterBeginningMs != null) {
                            AdViewUtils.fadeOut(view, this.adSpec.tapControlConfig.hideAfterBeginningMs.intValue());
                        }
                    }
                }
                break;
        }
    }

    @Override
    final void handleTapAction() {
        // With no videoClickType configured, a tap on the video does nothing.
        if(this.adSpec.videoClickType != null) {
            switch(this.adSpec.videoClickType) {
                case DISPLAY_ELEMENTS:
                    AdViewUtils.showElements(this.viewActions, this, this.adSpec.tapControlConfig);
                    break;
                case PAUSE_RESUME:
                    this.parentAd.togglePlayPause();
                    break;
                case REDIRECT:
                    // The redirect hands the current position to the controller; with
                    // exitFullScreenAfterRedirect set, FullScreenAd then polls and leaves full
                    // screen once the app is no longer in the foreground.
                    this.parentAd.rememberPosition();
                    if(this.adSpec.exitFullScreenAfterRedirect) {
                        this.parentAd.watchForAppFocus();
                    }
                    break;
            }
        }
    }

    @Override
    final void clearActions() {
        // Called when a swipe starts; if the swipe is cancelled, refresh rebuilds the elements.
        AdViewUtils.removeAll(this.viewActions.keySet());
    }

    @Override
    final void refresh() {
        this.setupOverlays();
    }

    // called on the UI thread
    private void setupOverlays() {
        // Each pass below creates new view instances for the same elements, so every view tracked
        // so far is first handed to AdViewUtils.removeAll.
        AdViewUtils.removeAll(this.viewActions.keySet());
        // set the background touch handler here
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AdOverlayView thiz = AdOverlayView.this;
                if(thiz.adSpec.blankSpaceClickType != null) {
                    switch(thiz.adSpec.blankSpaceClickType) {
                        case DISPLAY_ELEMENTS:
                            AdViewUtils.showElements(thiz.viewActions, thiz, thiz.adSpec.tapControlConfig);
                            break;
                        case PAUSE_RESUME:
                            thiz.parentAd.togglePlayPause();
                            break;
                        case REDIRECT:
                            thiz.parentAd.rememberPosition();
                            if(thiz.adSpec.exitFullScreenAfterRedirect) {
                                thiz.parentAd.watchForAppFocus();
                            }
                            break;
                    }
                }
            }
        });

        // close button
        if(this.adSpec.exitButtonConfig != null) {
            Ad.FullScreenConfigs.ExitButtonConfig exitButtonConfig = this.adSpec.exitButtonConfig;
            // If createElementView returns null the button is skipped entirely: no listener, no
            // layout and no entry in viewActions.
            final View exitButton = AdViewUtils.createElementView(this.activity, exitButtonConfig.object);
            if(exitButton != null) {
                exitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentAd.exitFullScreen();
                    }
                });
                this.addOverlayView(exitButton, exitButtonConfig.size, exitButtonConfig.position,
                        exitButtonConfig.displayType);
            }
        }

        // redirect button
        if(this.adSpec.redirectButtonConfig != null) {
            Ad.FullScreenConfigs.RedirectButtonConfig redirectButtonConfig = this.adSpec.redirectButtonConfig;
            final View redirectButton = AdViewUtils.createElementView(this.activity, redirectButtonConfig.object);
            if(redirectButton != null) {
                redirectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same redirect flow as the REDIRECT tap action.
                        parentAd.rememberPosition();
                        if(adSpec.exitFullScreenAfterRedirect) {
                            parentAd.watchForAppFocus();
                        }
                    }
                });
                this.addOverlayView(redirectButton, redirectButtonConfig.size, redirectButtonConfig.position,
                        redirectButtonConfig.displayType);
            }
        }

        // sound toggle button
        if(this.adSpec.toggleSoundButtonConfig != null) {
            Ad.FullScreenConfigs.ToggleSoundButtonConfig toggleSoundButtonConfig = this.adSpec.toggleSoundButtonConfig;

            // Each rebuild creates fresh icons and an empty container. The new icons have no
            // parent yet, so updatePlayPauseIcon can attach the one matching the sound state.
            this.playIcon = AdViewUtils.createElementView(this.activity, toggleSoundButtonConfig.enabledObject);
            this.pauseIcon = AdViewUtils.createElementView(this.activity, toggleSoundButtonConfig.disabledObject);
            this.toggleContainer = new FrameLayout(this.activity);
            this.updatePlayPauseIcon();
            this.toggleContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only flips the sound state; the icon is swapped by the next setProgress
                    // tick, not here.
                    parentAd.setSoundEnabled(!parentAd.isSoundEnabled());
                }
            });
            this.addOverlayView(this.toggleContainer, toggleSoundButtonConfig.size, toggleSoundButtonConfig.position,
                    toggleSoundButtonConfig.displayType);
        }

        // seek/playback control bar
        if(this.adSpec.seekBarConfig != null) {
            // The listener reads the seekOverlay field when it is called, and by then the field
            // has been assigned below.
            this.seekOverlay = new PlaybackControlBar(this.activity, this.parentAd, this.screenInfo,
                    this.adSpec.seekBarConfig, new PlaybackControlBar.SeekListener() {
                @Override
                public final void onSeek(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        // Playback is paused before seeking, so the video does not run on while
                        // the user drags. The target is scaled from bar units to milliseconds: a
                        // duration of 30000 with progress 250 of max 1000 seeks to 7500.
                        if(!parentAd.player.isPaused()) {
                            parentAd.playerController.pause();
                        }
                        parentAd.seekTo(parentAd.getDuration() * progress / seekBar.getMax());
                    }
                    // Runs for every progress change, whether or not the user made it, and shows
                    // the bar according to tapControlConfig.
                    AdViewUtils.showElement(viewActions, seekOverlay, AdOverlayView.this, adSpec.tapControlConfig);
                }
            });
            this.addOverlayView(this.seekOverlay, this.seekOverlay.ratios, ((Ad.FullScreenConfigs.ElementPosition)null).BOTTOM_CENTER,
                    this.adSpec.seekBarConfig.displayType);
        }
    }

    // Attaches only the icon that matches the current sound state.
    // assumptions:  Called from the main thread.
    private void updatePlayPauseIcon() {
        // Does nothing until setupOverlays has built the toggle, or when no sound button is
        // configured.
        if(this.toggleContainer != null && this.adSpec.toggleSoundButtonConfig != null) {
            if(this.parentAd.isSoundEnabled()) {
                ViewUtils.removeFromParent(this.pauseIcon);
                // The parent check is needed because adding a view that already has a parent
                // throws IllegalStateException, and this method runs on every tick.
                if((this.playIcon != null) && (this.playIcon.getParent() == null)) {
                    this.toggleContainer.addView(this.playIcon, this.fullLayoutParams);
                }
            } else {
                ViewUtils.removeFromParent(this.playIcon);
                if((this.pauseIcon != null) && (this.pauseIcon.getParent() == null)) {
                    this.toggleContainer.addView(this.pauseIcon, this.fullLayoutParams);
                }
            }
        }
    }
}
