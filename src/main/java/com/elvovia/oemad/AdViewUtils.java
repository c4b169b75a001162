/*
 * Builds and drives the overlay elements of a full-screen ad. It turns element configs into text
 * or image views, sizes them as fractions of the screen width, anchors them in a FrameLayout, and
 * shows or fades them according to their display type. A map from each view to its display type is
 * owned by the caller and is the shared state. showElements and showElement read it to decide what
 * a tap does, and fadeOut detaches a view once its fade ends. The orientation and scale helpers
 * turn the display rotation, or a new size, into values that callers apply to the activity and the
 * player.
 */
package com.elvovia.oemad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.Map;

final class AdViewUtils {
    /**
     * A new drawable is made on every call, so a caller can add a stroke to it, as
     * createElementView does, without changing any other view's background.
     */
    static GradientDrawable roundedBackground(final int color) {
        final GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(5.0f);
        return background;
    }

    @Nullable
    static View createElementView(final Context context, final Ad.FullScreenConfigs.ElementObject element) {
        View view = null;
        switch (element.objectType) {
            case TEXT: {
                if (element.text != null) {
                    final Ad.FullScreenConfigs.ElementText t = element.text;
                    final TextView tv = new TextView(context);
                    tv.setText(t.buttonText);
                    tv.setTextColor(ViewUtils.toColor(t.buttonTextColor));
                    final GradientDrawable background = AdViewUtils.roundedBackground(ViewUtils.toColor(t.backgroundColorArgb));
                    // The 1-pixel border uses the text colour, so the outline matches the label.
                    background.setStroke(1, ViewUtils.toColor(t.buttonTextColor));
                    tv.setBackgroundDrawable(background);
                    tv.setGravity(Gravity.CENTER);
                    view = tv;
                    break;
                }
                break;
            }
            case IMAGE: {
                if (element.resourceOrImage != null) {
                    final Ad.ResourceOrImage r = element.resourceOrImage;
                    final ImageView iv = new ImageView(context);
                    Bitmap bitmap = null;
                    if (r.nonSharedResource != null) {
                        bitmap = BitmapFactory.decodeFile(r.nonSharedResource.localPath);
                    }
                    else if (r.sharedResource != null) {
                        bitmap = BitmapFactory.decodeFile(r.sharedResource.localPath);
                    }
                    if (bitmap != null) {
                        iv.setImageBitmap(bitmap);
                        view = iv;
                        break;
                    }
                    break;
                }
                break;
            }
        }
        return view;
    }

    /**
     * Width is a fraction of the screen width, and height is that width times the aspect ratio,
     * both truncated. For example, 1080 px wide in portrait with portraitWidth 0.5 and
     * portraitAspectRatio 0.25 gives 540 by 135. Any orientation value other than portrait uses
     * the landscape fields.
     */
    static FrameLayout.LayoutParams computeLayoutParams(final int orientation, final Ad.FullScreenConfigs.ElementSize metric, final int screenWidth) {
        int width;
        int height;
        if (orientation == OrientationConstants.PORTRAIT) {
            width = (int)(screenWidth * metric.portraitWidth);
            height = (int)(width * metric.portraitAspectRatio);
        }
        else {
            width = (int)(screenWidth * metric.landscapeWidth);
            height = (int)(width * metric.landscapeAspectRatio);
        }
        return new FrameLayout.LayoutParams(width, height);
    }

    /**
     * Sets the gravity for each of the nine named anchors; for any position not listed, the layout
     * params keep the gravity they already had.
     */
    static void applyAnchor(final FrameLayout.LayoutParams layoutParams, final Ad.FullScreenConfigs.ElementPosition elementPosition) {
        switch (elementPosition) {
            case TOP_LEFT: {
                layoutParams.gravity = 51;
                break;
            }
            case TOP_CENTER: {
                layoutParams.gravity = 49;
                break;
            }
            case TOP_RIGHT: {
                layoutParams.gravity = 53;
                break;
            }
            case MIDDLE_LEFT: {
                layoutParams.gravity = 19;
                break;
            }
            case MIDDLE_CENTER: {
                layoutParams.gravity = Gravity.CENTER;
                break;
            }
            case MIDDLE_RIGHT: {
                layoutParams.gravity = 21;
                break;
            }
            case BOTTOM_LEFT: {
                layoutParams.gravity = 83;
                break;
            }
            case BOTTOM_CENTER: {
                layoutParams.gravity = 81;
                break;
            }
            case BOTTOM_RIGHT: {
                layoutParams.gravity = 85;
                break;
            }
        }
    }

    // Keeps the view fully visible for the given delay, then fades it out and removes it from its parent
    static void fadeOut(final View target, final int delayTi) {
        // Removal, and the step from hold to fade, are posted to the main looper, so they run on
        // the UI thread in a later loop turn rather than inside the animation callback.
        final Handler h = new Handler(Looper.getMainLooper());
        ViewUtils.cancelAnimation(target);
        final Animation fadeOut = (Animation)new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(100L);
        fadeOut.setAnimationListener((Animation.AnimationListener)new Animation.AnimationListener() {
            public final void onAnimationStart(final Animation animation) {
            }

            public final void onAnimationEnd(final Animation animation) {
                h.post((Runnable)new Runnable() {
                    @Override
                    public final void run() {
                        ViewUtils.removeFromParent(target);
                    }
                });
            }

            public final void onAnimationRepeat(final Animation animation) {
            }
        });
        // With no delay the 100 ms fade starts at once. Otherwise an alpha animation from 1 to 1
        // keeps the view visible for delayTi milliseconds, and its end starts the fade. So 3000
        // gives about 3 s visible, 0.1 s fading, then removal.
        if (delayTi == 0) {
            target.startAnimation(fadeOut);
        }
        else {
            final Animation hold = (Animation)new AlphaAnimation(1.0f, 1.0f);
            hold.setDuration((long)delayTi);
            hold.setAnimationListener((Animation.AnimationListener)new Animation.AnimationListener() {
                public final void onAnimationStart(final Animation animation) {
                }

                public final void onAnimationEnd(final Animation animation) {
                    h.post((Runnable)new Runnable() {
                        @Override
                        public final void run() {
                            target.startAnimation(fadeOut);
                        }
                    });
                }

                public final void onAnimationRepeat(final Animation animation) {
                }
            });
            target.startAnimation(hold);
        }
    }

    /**
     * Each view's animation is stopped before the view is detached, then the collection is
     * cleared. When the collection is a map's keySet, as the overlay passes, clearing it also
     * empties the map.
     */
    static void removeAll(final Collection<View> views) {
        for (final View v : views) {
            ViewUtils.cancelAnimation(v);
            ViewUtils.removeFromParent(v);
        }
        views.clear();
    }

    /**
     * Takes the smaller of the two ratios, so the whole movie fits inside the new size with its
     * aspect kept. A 640x360 movie in 1080x1920 gives 1.6875 from the width against about 5.33
     * from the height, so the result is 1.6875.
     */
    static float computeScale(final SizedAd layoutSpec, final int newWidth, final int newHeight) {
        final float wScale = newWidth / (float)layoutSpec.movieSize.width;
        final float hScale = newHeight / (float)layoutSpec.movieSize.height;
        final float new_scale = Math.min(wScale, hScale);
        return new_scale;
    }

    /**
     * Reads the current display rotation once and maps it, per orientation type, to an integer
     * orientation code for the activity. -1 is returned both for following the device and for any
     * unlisted type. The fixed modes fall back to their default code when the rotation is not one
     * of the listed values.
     */
    static int resolveOrientation(final Activity activity, final Ad.FullScreenConfigs.OrientationType orientationType) {
        final WindowManager windowManager = (WindowManager)activity.getSystemService("window");
        final Display display = windowManager.getDefaultDisplay();
        final int rotation = display.getRotation();
        switch (orientationType) {
            case FOLLOW_TO_DEVICE_ORIENTATION: {
                return -1;
            }
            case FIX_TO_PORTRAIT: {
                switch (rotation) {
                    case 2: {
                        return 9;
                    }
                    default: {
                        return 1;
                    }
                }
            }
            // Keeps whatever rotation is current by returning a separate code for each of the four
            // rotation values.
            case FIX_TO_CURRENT_ORIENTATION: {
                switch (rotation) {
                    case 0: {
                        return 1;
                    }
                    case 1: {
                        return 0;
                    }
                    case 2: {
                        return 9;
                    }
                    case 3: {
                        return 8;
                    }
                    default: {
                        return 1;
                    }
                }
            }
            case FIX_TO_LANDSCAPE: {
                switch (rotation) {
                    case 3: {
                        return 8;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            default: {
                return -1;
            }
        }
    }

    // Shows all elements when no tap-controlled one is visible, otherwise fades the tap-controlled ones out
    static void showElements(final Map<View, Ad.FullScreenConfigs.DisplayType> allViews, final FrameLayout parent, final Ad.FullScreenConfigs.TapControlConfig config) {
        // An ON_TAP view counts as visible while it has a parent, and the scan stops at the first
        // such view.
        boolean allGone = true;
        for (final Map.Entry<View, Ad.FullScreenConfigs.DisplayType> e : allViews.entrySet()) {
            final View target = e.getKey();
            if (e.getValue() == Ad.FullScreenConfigs.DisplayType.ON_TAP && target.getParent() != null) {
                allGone = false;
                break;
            }
        }
        if (allGone) {
            // Every mapped view goes through showElement. That cancels the animations of ALWAYS
            // views too, but only attaches ON_TAP ones.
            for (final View target2 : allViews.keySet()) {
                showElement(allViews, target2, parent, config);
            }
        }
        else {
            for (final Map.Entry<View, Ad.FullScreenConfigs.DisplayType> e2 : allViews.entrySet()) {
                final View target = e2.getKey();
                if (e2.getValue() == Ad.FullScreenConfigs.DisplayType.ON_TAP) {
                    // A zero delay means these fade right away and are detached after 100 ms.
                    fadeOut(target, 0);
                }
            }
        }
    }

    /**
     * Does nothing for a null target; a view missing from the map only has its animation
     * cancelled. An ON_TAP view is attached with a fade-in if it is detached. When hideWhenIdleMs
     * is set, a fresh fadeOut restarts its idle timer, so each call postpones the hiding.
     */
    static void showElement(final Map<View, Ad.FullScreenConfigs.DisplayType> allViews, final View target, final FrameLayout parent, final Ad.FullScreenConfigs.TapControlConfig config) {
        if (target == null) {
            return;
        }
        ViewUtils.cancelAnimation(target);
        final Ad.FullScreenConfigs.DisplayType type = allViews.get(target);
        if (type != null) {
            switch (type) {
                case ON_TAP: {
                    if (target.getParent() == null) {
                        // The one-argument addView keeps the layout params set when the element
                        // was registered, so the view comes back at its original size and anchor.
                        parent.addView(target);
                        target.startAnimation((Animation)ViewUtils.createFadeInAnimation());
                    }
                    if (config != null && config.hideWhenIdleMs != null) {
                        fadeOut(target, config.hideWhenIdleMs);
                        break;
                    }
                    break;
                }
                case ALWAYS: {
                    break;
                }
            }
        }
    }
}
