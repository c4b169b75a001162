/*
 * Presents a full-screen ad as a FrameLayout, with the player view centred at the movie's size.
 * Exit, redirect and call-to-action buttons, an optional poster and a playback control bar are
 * layered over it from the placement config. Triggers through handleTrigger, clicks on blank space
 * and clicks on each button go to the ad controller for pause/resume, redirect, replay or exit, or
 * reveal the tap-controlled elements. elementViews maps each overlay element to its display type
 * and is cleared and refilled by rebuild, which build, refresh and onResize all call. build adds
 * the player before the first rebuild, so the elements are drawn above it.
 */
package com.elvovia.oemad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.HashMap;
import java.util.Map;

class CallToActionOverlayView extends BaseAdView {
    private static final String TAG = CallToActionOverlayView.class.toString();

    /**
     * Keys are the element views currently built, and each value decides whether a tap shows or
     * hides that view. AdViewUtils attaches, fades and detaches these keys.
     */
    final Map<View, Ad.FullScreenConfigs.DisplayType> elementViews;
    private final OemAdView playerView;
    private final SizedAd layoutSpec;
    final FullScreenAd adController;
    final Ad.FullScreenConfigs.CallToActionButtonPlacementConfig config;
    private final Activity activity;

    @Nullable
    private ImageView posterView;
    @Nullable
    private PlaybackControlBar controlBar;
    private final DeviceInfo screenMetrics;

    CallToActionOverlayView(final Activity activity, final OemAdView playerView, final SizedAd layoutSpec, final FullScreenAd adController, final Ad.FullScreenConfigs.CallToActionButtonPlacementConfig config, final DeviceInfo screenMetrics) {
        super(activity);
        this.elementViews = new HashMap<>();
        this.controlBar = null;
        this.posterView = null;
        this.activity = activity;
        this.playerView = playerView;
        this.layoutSpec = layoutSpec;
        this.adController = adController;
        this.config = config;
        this.screenMetrics = screenMetrics;
    }

    @Override
    final int getOrientation() {
        return AdViewUtils.resolveOrientation(this.activity, this.config.orientationType);
    }

    @Override
    final void build() {
        // The player is added once, before any element, so every element that rebuild adds later
        // is drawn above it. It is laid out centred at the movie's unscaled size, and onResize
        // scales it rather than resizing it.
        this.addView(this.playerView, new FrameLayout.LayoutParams(this.layoutSpec.movieSize.width, this.layoutSpec.movieSize.height, Gravity.CENTER));
        this.rebuild();
    }

    @Override
    final void releasePoster() {
        // Detaches the poster from the player view and drops the reference, so a later rebuild may
        // create a new one.
        ViewUtils.removeFromParent(this.posterView);
        this.posterView = null;
    }

    @Override
    final void handleTrigger() {
        // A null videoClickType ignores the trigger. The branches mirror the blank-space click
        // handler set in rebuild, but read videoClickType instead. REDIRECT only records the
        // position, and also watches for app focus when the config asks to leave full screen after
        // a redirect.
        if (this.config.videoClickType != null) {
            switch (this.config.videoClickType) {
                case PAUSE_RESUME: {
                    this.adController.togglePlayPause();
                    break;
                }
                case REDIRECT: {
                    this.adController.rememberPosition();
                    if (this.config.exitFullScreenAfterRedirect) {
                        this.adController.watchForAppFocus();
                        break;
                    }
                    break;
                }
                case DISPLAY_ELEMENTS: {
                    AdViewUtils.showElements(this.elementViews, this, this.config.tapControlConfig);
                    break;
                }
            }
        }
    }

    @Override
    final void clearElements() {
        // Clearing the key set also empties elementViews, so the map holds no stale views
        // afterwards.
        AdViewUtils.removeAll(this.elementViews.keySet());
    }

    @Override
    final void refresh() {
        this.rebuild();
    }

    @Override
    final void onResize(final int newWidth, final int newHeight) {
        // The player keeps its movie-size layout and is scaled uniformly to fit. The elements are
        // then rebuilt from the current screen metrics, not from newWidth and newHeight.
        final float new_scale = AdViewUtils.computeScale(this.layoutSpec, newWidth, newHeight);
        this.playerView.setScaleX(new_scale);
        this.playerView.setScaleY(new_scale);
        this.rebuild();
    }

    private void addElement(final View view, final FrameLayout.LayoutParams layoutParams, final Ad.FullScreenConfigs.DisplayType displayType) {
        // The view is registered before it is attached, so an ON_TAP element left hidden is still
        // known to showElements and can be revealed by a later tap.
        this.elementViews.put(view, displayType);
        view.setLayoutParams(layoutParams);
        switch (displayType) {
            case ALWAYS: {
                this.addView(view);
                break;
            }
            case ON_TAP: {
                // Tap-controlled elements are only shown up front when configured so, and may fade out later
                if (this.config.tapControlConfig != null && this.config.tapControlConfig.visibleByDefault) {
                    this.addView(view);
                    // hideAfterBeginningMs delays the first fade-out. With it null, the element
                    // stays until a tap hides the tap-controlled elements.
                    if (this.config.tapControlConfig.hideAfterBeginningMs != null) {
                        AdViewUtils.fadeOut(view, this.config.tapControlConfig.hideAfterBeginningMs);
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    private void addPositionedElement(final View view, final Ad.FullScreenConfigs.ElementSize elementSize, final Ad.FullScreenConfigs.ElementPosition elementPosition, final Ad.FullScreenConfigs.DisplayType displayType) {
        // Element size always comes from the screen width and orientation reported by
        // screenMetrics, whatever scale the player has.
        final int orientation = this.screenMetrics.getOrientation();
        final int w = this.screenMetrics.getScreenWidth();
        final int h = this.screenMetrics.getScreenHeight();
        final FrameLayout.LayoutParams layoutParams = AdViewUtils.computeLayoutParams(orientation, elementSize, w);
        AdViewUtils.applyAnchor(layoutParams, elementPosition);
        this.addElement(view, layoutParams, displayType);
    }

    private void rebuild() {
        // Removes every element and the poster built before, so repeated rebuilds, such as on each
        // resize, do not stack duplicates.
        AdViewUtils.removeAll(this.elementViews.keySet());
        ViewUtils.removeFromParent(this.posterView);
        this.posterView = null;
        // Clicks on the overlay itself, outside any clickable element, are dispatched by
        // blankSpaceClickType; a null type leaves them ignored.
        this.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                if (CallToActionOverlayView.this.config.blankSpaceClickType != null) {
                    switch (CallToActionOverlayView.this.config.blankSpaceClickType) {
                        case PAUSE_RESUME: {
                            CallToActionOverlayView.this.adController.togglePlayPause();
                            break;
                        }
                        case REDIRECT: {
                            CallToActionOverlayView.this.adController.rememberPosition();
                            if (CallToActionOverlayView.this.config.exitFullScreenAfterRedirect) {
                                CallToActionOverlayView.this.adController.watchForAppFocus();
                                break;
                            }
                            break;
                        }
                        case DISPLAY_ELEMENTS: {
                            AdViewUtils.showElements(CallToActionOverlayView.this.elementViews, CallToActionOverlayView.this, CallToActionOverlayView.this.config.tapControlConfig);
                            break;
                        }
                    }
                }
            }
        });
        // The non-shared resource is preferred. The poster is added inside playerView, filling it,
        // so it covers the video and is scaled together with the player.
        if (this.config.image != null && this.posterView == null) {
            String filename = null;
            if (this.config.image.nonSharedResource != null) {
                filename = this.config.image.nonSharedResource.localPath;
            } else if (this.config.image.sharedResource != null) {
                filename = this.config.image.sharedResource.localPath;
            }
            if (filename != null) {
                this.posterView = new ImageView(this.activity);
                final Bitmap bitmap = BitmapFactory.decodeFile(filename);
                this.posterView.setImageBitmap(bitmap);
                this.playerView.addView(this.posterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        if (this.config.exitButtonConfig != null) {
            final Ad.FullScreenConfigs.ExitButtonConfig exitButtonConfig = this.config.exitButtonConfig;
            // An exit button whose view cannot be built is skipped silently; a built one leaves
            // full screen when clicked.
            final View view = AdViewUtils.createElementView(this.activity, exitButtonConfig.object);
            if (view != null) {
                view.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    public final void onClick(final View view) {
                        CallToActionOverlayView.this.adController.exitFullScreen();
                    }
                });
                this.addPositionedElement(view, exitButtonConfig.size, exitButtonConfig.position, exitButtonConfig.displayType);
            }
        }
        if (this.config.redirectButtonConfig != null) {
            final Ad.FullScreenConfigs.RedirectButtonConfig redirectButtonConfig = this.config.redirectButtonConfig;
            final View view = AdViewUtils.createElementView(this.activity, redirectButtonConfig.object);
            if (view != null) {
                view.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    public final void onClick(final View view) {
                        CallToActionOverlayView.this.adController.rememberPosition();
                        if (CallToActionOverlayView.this.config.exitFullScreenAfterRedirect) {
                            CallToActionOverlayView.this.adController.watchForAppFocus();
                        }
                    }
                });
                this.addPositionedElement(view, redirectButtonConfig.size, redirectButtonConfig.position, redirectButtonConfig.displayType);
            }
        }
        // Only a null or empty list skips the group. Buttons whose views cannot be built are
        // dropped, but the group is still added even if none remain.
        if (this.config.buttons != null && this.config.buttons.size() > 0) {
            final int orientation = this.screenMetrics.getOrientation();
            final int w = this.screenMetrics.getScreenWidth();
            final int h = this.screenMetrics.getScreenHeight();
            // Call-to-action buttons are stacked vertically in the middle of the screen
            final LinearLayout linearLayout = new LinearLayout(this.activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            for (final Ad.FullScreenConfigs.CtaButton button : this.config.buttons) {
                final View view = AdViewUtils.createElementView(this.activity, button.object);
                if (view == null) {
                    continue;
                }
                // Each button's size is computed as for the other elements and copied into
                // LinearLayout params, the type its vertical parent needs. No anchor is applied
                // per button.
                final FrameLayout.LayoutParams layoutParams = AdViewUtils.computeLayoutParams(orientation, button.size, w);
                view.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    public final void onClick(final View view) {
                        // Uses the button captured for this iteration, so each listener acts on
                        // its own type; types other than the three listed do nothing.
                        switch (button.buttonType) {
                            case EXIT_FULL_SCREEN: {
                                CallToActionOverlayView.this.adController.exitFullScreen();
                                break;
                            }
                            case REPLAY: {
                                CallToActionOverlayView.this.adController.replay();
                                break;
                            }
                            case REDIRECT: {
                                CallToActionOverlayView.this.adController.rememberPosition();
                                if (CallToActionOverlayView.this.config.exitFullScreenAfterRedirect) {
                                    CallToActionOverlayView.this.adController.watchForAppFocus();
                                    break;
                                }
                                break;
                            }
                        }
                    }
                });
                linearLayout.addView(view, new LinearLayout.LayoutParams(layoutParams.width, layoutParams.height));
            }
            final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            AdViewUtils.applyAnchor(layoutParams2, Ad.FullScreenConfigs.ElementPosition.MIDDLE_CENTER);
            // The group is registered as ALWAYS, so taps never hide the call-to-action buttons.
            this.addElement(linearLayout, layoutParams2, Ad.FullScreenConfigs.DisplayType.ALWAYS);
        }
        if (this.config.seekBarConfig != null) {
            // The bar is built from the same screen metrics before it is placed. Its ratios are
            // adjusted so the size computed by addPositionedElement matches its real height.
            this.controlBar = new PlaybackControlBar(this.activity, this.adController, this.screenMetrics, this.config.seekBarConfig, new PlaybackControlBar.SeekListener() {
                @Override
                public final void onSeek(final SeekBar seekBar, final int progress, final boolean seeking) {
                    if (seeking) {
                        CallToActionOverlayView.this.adController.replay();
                        // A user drag restarts playback through replay and then seeks to the same
                        // fraction of the duration. For example, 25 of 100 on a 30000 ms ad seeks
                        // to 7500 ms. Multiplying before dividing keeps integer precision.
                        CallToActionOverlayView.this.adController.seekTo(CallToActionOverlayView.this.adController.getDuration() * progress / seekBar.getMax());
                    }
                    // Every touch release, whether a seek or not, shows the bar again and restarts
                    // its idle timer.
                    AdViewUtils.showElement(CallToActionOverlayView.this.elementViews, CallToActionOverlayView.this.controlBar, CallToActionOverlayView.this, CallToActionOverlayView.this.config.tapControlConfig);
                }
            });
            this.addPositionedElement(this.controlBar, this.controlBar.ratios, Ad.FullScreenConfigs.ElementPosition.BOTTOM_CENTER, this.config.seekBarConfig.displayType);
        }
    }
}
