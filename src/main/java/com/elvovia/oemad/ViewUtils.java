/*
 * Builds the controls drawn over an ad: close, replay and sound buttons, countdown text and info
 * icon, each placed in a corner by createLayoutParams and sized from unitLength. Click handlers
 * never change the view themselves. Close and replay pass the ad view's current position to the
 * controller. The sound button asks the controller to flip its state and passes itself along. Both
 * sound icons are made once, when the class loads, and are shared by every button.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Static view helpers: corner buttons, their layout, colours and animations.
 */
final class ViewUtils {
    // Backdrop behind an interstitial.
    static final int BACKGROUND_COLOR = 0xCC000000;

    // Sound button icons: green while sound is on, grey while it is off.
    static final Bitmap soundOnIcon = solidBitmap(0xFF2E7D32);
    static final Bitmap soundOffIcon = solidBitmap(0xFF757575);

    /**
     * Makes an 8 by 8 bitmap of one colour. The ImageView in setUpSoundButton fills its parent,
     * and its default fit-center scaling stretches the bitmap to the button's size.
     */
    private static Bitmap solidBitmap(final int color) {
        final Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Parses "#AARRGGBB", "#RRGGBB" or the same without the leading '#'.
     */
    static int toColor(final String color) {
        // A string without '#' gets one added, so "FF0000" and "#FF0000" parse alike. A string
        // that can't be parsed makes Color.parseColor throw IllegalArgumentException.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    static void removeFromParent(@Nullable final View view) {
        // Null, a view with no parent, and a view whose parent isn't a ViewGroup are all left as
        // they are.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    static void clearContainer(final FrameLayout container) {
        container.removeAllViews();
    }

    static void cancelAnimation(@Nullable final View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    static void setTouchListener(final View view, @Nullable final View.OnTouchListener listener) {
        view.setOnTouchListener(listener);
    }

    static void setBackground(final View view, final Drawable background) {
        view.setBackground(background);
    }

    static float getScale(final WebView webView) {
        return webView.getScale();
    }

    static Animation createFadeInAnimation() {
        final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300L);
        return fadeIn;
    }

    /**
     * The effect shown before the movie starts, or null when there is none.
     */
    @Nullable
    static Animation createAnimation(final Ad.Config.PreMovieConfig config) {
        final Animation animation;
        switch (config.effectType) {
            case FADE_IN:
                animation = new AlphaAnimation(0.0f, 1.0f);
                break;
            case SCALE:
                // Grows from zero to full size around the view's own centre, at half its width and
                // half its height.
                animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            default:
                return null;
        }
        // A config without lengthMs falls back to 300 ms, the same length as
        // createFadeInAnimation.
        animation.setDuration(config.lengthMs != null ? config.lengthMs : 300L);
        return animation;
    }

    /**
     * A square of size pixels in a corner of a width by height area. index counts the items
     * already in that corner; each one moves the next along the edge, away from the corner.
     */
    static FrameLayout.LayoutParams createLayoutParams(final Ad.Config.CornerPosition position,
            final int size, final int index, final int width, final int height) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        // Gravity is always top-left, so the two margins alone place the square in every corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        final boolean left = position == Ad.Config.CornerPosition.TOP_LEFT
                || position == Ad.Config.CornerPosition.BOTTOM_LEFT;
        final boolean top = position == Ad.Config.CornerPosition.TOP_LEFT
                || position == Ad.Config.CornerPosition.TOP_RIGHT;
        // Example with size 30, index 1 and width 320: a left corner gives leftMargin 30, and a
        // right corner gives 320 - 2*30 = 260. Index 0 on the right sits at 290, flush with the
        // edge. Bottom corners use height minus size.
        params.leftMargin = left ? index * size : width - (index + 1) * size;
        params.topMargin = top ? 0 : height - size;
        return params;
    }

    // Side of one corner item: 24/256 of the shorter side of the area.
    static int unitLength(final int width, final int height) {
        // Multiplying before dividing keeps precision in integer math. For a 320 by 180 area,
        // 180*24 = 4320, and 4320/256 = 16.875 truncates to 16.
        return Math.min(width, height) * 24 / 256;
    }

    static ImageView createInfoIcon(final Context context) {
        final ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_dialog_info);
        return icon;
    }

    static TextView createCountdownText(final Context context, final int width, final int height) {
        final TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        // Text size is 60% of one corner unit, in raw pixels, so a 16-pixel unit gives 9.6-pixel
        // text.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitLength(width, height) * 0.6f);
        return text;
    }

    static View createCloseButton(final Context context, final OemAdView adView,
            final OemFiveAdController controller) {
        return createButton(context, "Close", new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The position is read when the button is tapped, not when it is created, so the
                // controller gets the ad view's position at that moment.
                controller.onClose(adView.getCurrentPosition());
            }
        });
    }

    static View createReplayButton(final Context context, final OemAdView adView,
            final OemFiveAdController controller) {
        return createButton(context, "Replay", new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Like close, this reads the ad view's position when the button is tapped.
                controller.replay(adView.getCurrentPosition());
            }
        });
    }

    private static View createButton(final Context context, final String word,
            final View.OnClickListener listener) {
        final TextView button = new TextView(context);
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(BACKGROUND_COLOR);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }

    static FrameLayout createSoundButton(final Context context, final OemFiveAdController controller) {
        final FrameLayout button = new FrameLayout(context);
        setUpSoundButton(context, button, controller);
        return button;
    }

    /**
     * Shows the icon for the controller's sound state; a tap flips and stores it.
     */
    static void setUpSoundButton(final Context context, final FrameLayout button,
            final OemFiveAdController controller) {
        // Clearing first lets the method run again on the same button to refresh its icon without
        // stacking the old one underneath.
        button.removeAllViews();
        final ImageView icon = new ImageView(context);
        // The icon shows soundEnabled only as it was when this ran. A later change appears only if
        // setUpSoundButton is called again.
        icon.setImageBitmap(controller.soundEnabled.get() ? soundOnIcon : soundOffIcon);
        button.addView(icon, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The new value comes from the controller's state at tap time, so repeated taps
                // alternate. The button is passed along with the new value.
                controller.setSoundEnabled(!controller.soundEnabled.get(), button);
            }
        });
    }
}
