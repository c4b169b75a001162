/*
 * Crossfades a stack of bottom-centred images in an endless loop. build creates one ImageView per
 * resource id, scaled by the factor that fits the walkthrough_1 drawable into the screen, and
 * queues them with only the first opaque. start schedules a self-reposting runnable on a shared
 * Handler; each run fades the queue head out and the next view in, then rotates the head to the
 * tail. setImageResId must precede build and start, and detaching from the window stops the loop.
 */
package jp.daldalor.iqon.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.LinkedList;

import jp.daldalor.iqon.R;

public class LpAnimationView extends RelativeLayout {

    /**
     * Static, so a single Handler, created on the thread that loads the class, serves every
     * instance; removeCallbacks with each instance's own runnable keeps their loops apart.
     */
    private static final Handler handler;

    static {
        handler = new Handler();
    }

    private int[] resourceIds;
    private int animationDuration = 300;
    private int betweenDuration = 1200;
    private LinkedList<ImageView> queue = new LinkedList<>();
    /**
     * Reposts itself every animationDuration + betweenDuration; with the defaults, a 300 ms fade
     * begins every 1500 ms, after a first wait of 1200 ms from start.
     */
    private Runnable runnable =  new Runnable() {
        @Override
        public void run() {
            fireAnimation();
            handler.postDelayed(runnable, animationDuration + betweenDuration);
        }
    };

    public LpAnimationView(Context context) {
        this(context, null);
    }

    public LpAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LpAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageResId(@NonNull int... resId) {
        resourceIds = resId;
    }

    public void setBetweenDuration(int d) {
        betweenDuration = d;
    }

    public void setAnimationDuration(int d) {
        animationDuration = d;
    }

    /**
     * Example: on a 1080x1920 screen with a 540x1200 background, the ratios are 2.0 and 1.6, so
     * ratio is 1.6 and a 300x200 image gets 480x320 px; with no background drawable, ratio stays 0
     * and every image wraps its content.
     */
    public void build() {
        int size = resourceIds.length;
        Drawable backgroundImage = ContextCompat.getDrawable(getContext(), R.drawable.walkthrough_1);
        float ratio = 0.0f;
        if (backgroundImage != null) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            float widthRatio = (float) width / backgroundImage.getIntrinsicWidth();
            float heightRatio = (float) height / backgroundImage.getIntrinsicHeight();
            ratio = Math.min(widthRatio, heightRatio);
        }
        for (int i = 0; i < size; i++) {
            int resId = resourceIds[i];
            RelativeLayout.LayoutParams lp;
            Drawable d = ContextCompat.getDrawable(getContext(), resId);
            if (d == null || ratio == 0.0f) {
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                lp = new RelativeLayout.LayoutParams((int) (d.getIntrinsicWidth() * ratio), (int) (d.getIntrinsicHeight() * ratio));
            }
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(resId);
            iv.setLayoutParams(lp);
            if (i != 0) {
                // only the first image is visible at first
                iv.setAlpha(0.0f);
            }
            queue.add(iv);
            addView(iv);
        }
    }

    public void start() {
        // With a single image there is nothing to alternate, so no loop is scheduled.
        if (resourceIds.length > 1) {
            handler.postDelayed(runnable, (long) betweenDuration);
        }
    }

    /**
     * With views A, B and C queued, A fades out, B fades in and the queue becomes B, C, A, so the
     * next call fades B out and C in.
     */
    private void fireAnimation() {
        ImageView iv1 = queue.poll();
        ImageView iv2 = queue.peek();
        queue.add(iv1);
        AnimatorSet animatorSet = new AnimatorSet();
        // The fade lasts animationDuration, which is also part of the repost interval.
        animatorSet.setDuration((long) animationDuration);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(iv1, "alpha", new float[]{1.0f, 0.0f}),
                ObjectAnimator.ofFloat(iv2, "alpha", new float[]{0.0f, 1.0f}
        ));
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels further reposts only; a fade already started runs to its end.
        handler.removeCallbacks(runnable);
    }
}
