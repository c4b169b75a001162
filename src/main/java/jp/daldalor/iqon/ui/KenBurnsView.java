/*
 * Two full-size ImageViews take turns. showNextImage loads the next image into the hidden one,
 * fades it in over the other and starts its zoom and pan. swapImageRunnable repeats this every
 * five seconds by reposting itself. The setters show the first image at once, attaching resumes
 * after one full interval, and detaching stops the cycle.
 */
package jp.daldalor.iqon.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

import jp.daldalor.iqon.libs.ImageViewUpdater;

/**
 * Shows the images it is given one after another, each slowly zooming and panning, with a
 * cross-fade between them. Images come from resource ids or from URLs; setting either restarts
 * the cycle.
 */
public class KenBurnsView extends FrameLayout {
    private static final int SWAP_INTERVAL_MILLIS = 5000;
    private static final int FADE_DURATION_MILLIS = 1000;
    private static final float MAX_SCALE = 1.3f;

    /**
     * The two layers; activeViewIndex, 0 or 1, names the one currently on top.
     */
    private final ImageView[] imageViews = new ImageView[2];
    private final Random random = new Random();
    /**
     * At most one of resourceIds and urls is non-null, since each setter clears the other.
     */
    private int[] resourceIds;
    private String[] urls;
    /**
     * Index of the image on screen; restart sets it to -1 so that the first step shows image 0.
     */
    private int imageIndex;
    private int activeViewIndex;

    private final Runnable swapImageRunnable = new Runnable() {
        @Override
        public void run() {
            showNextImage();
            postDelayed(this, SWAP_INTERVAL_MILLIS);
        }
    };

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KenBurnsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = new ImageView(context);
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageViews[i], LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    public void setResourceIds(int... resourceIds) {
        this.resourceIds = resourceIds;
        this.urls = null;
        restart();
    }

    public void setUrls(String... urls) {
        this.urls = urls;
        this.resourceIds = null;
        restart();
    }

    private int imageCount() {
        return resourceIds != null ? resourceIds.length : urls != null ? urls.length : 0;
    }

    private void restart() {
        removeCallbacks(swapImageRunnable);
        imageIndex = -1;
        // With no images the cycle stays stopped, which keeps showNextImage from taking a modulo
        // by a zero count.
        if (imageCount() > 0) {
            swapImageRunnable.run();
        }
    }

    private void showNextImage() {
        // Wraps around: with 3 images the index runs 0, 1, 2, 0.
        imageIndex = (imageIndex + 1) % imageCount();
        ImageView outgoing = imageViews[activeViewIndex];
        activeViewIndex = 1 - activeViewIndex;
        ImageView incoming = imageViews[activeViewIndex];

        if (resourceIds != null) {
            incoming.setImageResource(resourceIds[imageIndex]);
        } else {
            ImageViewUpdater.updateImageView(getContext(), incoming, urls[imageIndex]);
        }
        bringChildToFront(incoming);
        ObjectAnimator.ofFloat(outgoing, ALPHA, 0f).setDuration(FADE_DURATION_MILLIS).start();

        // Start and end at random scales, panning by up to the room the end scale leaves.
        float fromScale = 1f + random.nextFloat() * (MAX_SCALE - 1f);
        float toScale = 1f + random.nextFloat() * (MAX_SCALE - 1f);
        // The end scale's overhang per side: width 1000 at scale 1.2 overhangs 100 px, so a pan of
        // up to ±100 keeps the view covered. Before layout the width is 0, so there is no pan.
        float maxDx = getWidth() * (toScale - 1f) / 2f;
        float maxDy = getHeight() * (toScale - 1f) / 2f;
        incoming.setScaleX(fromScale);
        incoming.setScaleY(fromScale);
        // This view last showed the image from two steps ago, so its old pan is cleared.
        incoming.setTranslationX(0f);
        incoming.setTranslationY(0f);
        ObjectAnimator.ofFloat(incoming, ALPHA, 0f, 1f).setDuration(FADE_DURATION_MILLIS).start();
        // The zoom lasts interval plus fade, 6000 ms, so it is still moving while the next image
        // fades in over it.
        incoming.animate()
                .scaleX(toScale).scaleY(toScale)
                .translationX((random.nextFloat() * 2f - 1f) * maxDx)
                .translationY((random.nextFloat() * 2f - 1f) * maxDy)
                .setDuration(SWAP_INTERVAL_MILLIS + FADE_DURATION_MILLIS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (imageCount() > 0) {
            // Clearing first keeps a reattach from starting a second chain.
            removeCallbacks(swapImageRunnable);
            postDelayed(swapImageRunnable, SWAP_INTERVAL_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(swapImageRunnable);
        super.onDetachedFromWindow();
    }
}
