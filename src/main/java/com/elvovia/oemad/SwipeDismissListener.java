/*
 * Lets the user drag a view in any direction and, on release, either dismisses it or springs it
 * back. onTouch records the down point, treats movement beyond the touch slop as a swipe, then
 * moves and fades the view with the finger. On release a long enough drag or a qualifying fling
 * dismisses it, otherwise it returns to rest. Dismissal slides and fades the view out, collapses
 * its height to one pixel, then restores it and reports onDismiss. Gesture state lives in fields
 * reset on each up or cancel, and every callback is posted to the main thread.
 */
package com.elvovia.oemad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

class SwipeDismissListener implements View.OnTouchListener {
    private static final String logTag = SwipeDismissListener.class.getName();
    // touch handling and animation constants

    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final int touchSlop;

    private final long animationDuration;

    // view and callback wrappers

    // host view
    final View view;

    // arbitrary object
    Object tag;

    // callback
    final SwipeCallback callback;

    // State variables

    private float downX;
    private float downY;
    private boolean swiping;
    private int offsetX;
    private int offsetY;
    /**
     * Exists only from a down event until the next up or cancel; the other branches ignore events
     * while it is null.
     */
    private VelocityTracker velocityTracker;
    private float lastDx;
    private float lastDy;
    // dimensions
    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero
    private int viewHeight = 1;

    /**
     * Main-thread handler through which every callback is posted.
     */
    final Handler handler;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // offset because the view is translated during swipe
        motionEvent.offsetLocation(lastDx, lastDy);

        // The size is re-read on each event while below 2 px, so a view that has not been laid out
        // yet is measured again later.
        if (viewWidth < 2) {
            viewWidth = this.view.getWidth();
        }

        if (viewHeight < 2) {
            viewHeight = this.view.getHeight();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                // A fresh tracker for each gesture; returning false lets the view still handle the
                // down event itself.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(motionEvent);
                return false;


            case MotionEvent.ACTION_UP:
                // An up with no tracker (no down seen, or after a cancel) is ignored.
                if (velocityTracker == null) {
                    break;
                }

                float upX = motionEvent.getRawX() - downX;
                float upY = motionEvent.getRawY() - downY;
                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000); // pixels per second
                float vX = velocityTracker.getXVelocity();
                float vY = velocityTracker.getYVelocity();
                float absXVel = Math.abs(vX);
                float absYVel = Math.abs(vY);

                // dismiss if dragged more than half of the view size in either direction
                boolean dismiss = false;

                // Integer half of the size: for a 301 px wide view the threshold is 150, so a 151
                // px horizontal drag dismisses. Drags count only once swiping has started.
                if (Math.abs(upX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                }

                if (Math.abs(upY) > viewHeight / 2 && swiping) {
                    dismiss = true;
                }

                // A fling needs both axis speeds within the range from 16 times the system minimum
                // up to the system maximum; a purely horizontal fling with almost no vertical
                // speed therefore fails this test.
                if (!dismiss && minFlingVelocity <= absXVel && absXVel <= maxFlingVelocity && minFlingVelocity <= absYVel
                        && absYVel <= maxFlingVelocity && swiping) {
                    // Each flag below is true when that axis's velocity has the same sign as the
                    // drag on that axis; for example, a drag ending 200 px left with vX of -3000
                    // sets the first one.
                    boolean dismissLeft = vX < 0;
                    boolean dismissRight = vY < 0;
                    boolean dismissedUpLeft = (dismissLeft == (upX < 0));
                    boolean dismissedUpRight = (dismissRight == (upY < 0));
                    // a fling along the drag direction on either axis dismisses
                    if (dismissedUpLeft || dismissedUpRight) {
                        dismiss = true;
                    }
                }

                // whether the event is consumed
                boolean dismissed = false;


                if (dismiss) {
                    // dismiss
                    dismissed = true;
                    // The view slides on to twice the drag distance while fading out: dragged 120
                    // px right and 40 px up from the down point, it animates to a translation of
                    // (240, -80).
                    this.view.animate()
                            .translationX(upX * 2)
                            .translationY(upY * 2)
                            .alpha(0)
                            .setDuration(animationDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public final void onAnimationEnd(Animator animation) {
                                    final ViewGroup.LayoutParams lp = SwipeDismissListener.this.view.getLayoutParams();
                                    // retrieve the original height from the view
                                    final int originalHeight = SwipeDismissListener.this.view.getHeight();

                                    // create animation and attach animation listener
                                    final ValueAnimator dismissAnimation = ValueAnimator.ofInt(originalHeight, 1)
                                            .setDuration(animationDuration);
                                    // After collapsing, alpha, translation and height are put back
                                    // so the view can be shown again, and only then is onDismiss
                                    // posted.
                                    dismissAnimation.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public final void onAnimationEnd(Animator animation) {
                                            // reset the view
                                            SwipeDismissListener.this.view.setAlpha(1);
                                            SwipeDismissListener.this.view.setTranslationX(0);
                                            SwipeDismissListener.this.view.setTranslationY(0);
                                            // reset the height
                                            lp.height = originalHeight;
                                            SwipeDismissListener.this.view.setLayoutParams(lp);
                                            // notify callback
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onDismiss();
                                                }
                                            });
                                        }
                                    });
                                    // Each frame writes the animated height into the layout
                                    // params, shrinking the view down to 1 px.
                                    dismissAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            // apply the height of the current frame of the animation
                                            lp.height = (Integer) valueAnimator.getAnimatedValue();
                                            SwipeDismissListener.this.view.setLayoutParams(lp);
                                        }
                                    });
                                    dismissAnimation.start();
                                }
                            });
                } else if (swiping) {
                    // cancel
                    dismissed = true;
                    // A swipe that did not qualify animates back to rest and reports
                    // onSwipeCancel; a tap that never became a swipe triggers neither branch.
                    this.view.animate()
                            .translationX(0)
                            .translationY(0)
                            .alpha(1)
                            .setDuration(animationDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public final void onAnimationEnd(Animator animation) {
                                    // notify callback
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSwipeCancel();
                                        }
                                    });
                                }
                            });
                }

                // Reset for the next gesture whatever the outcome; the tracker is recycled once
                // and cleared so later events without a down are ignored.
                velocityTracker.recycle();
                velocityTracker = null;
                lastDx = 0;
                lastDy = 0;
                downX = 0;
                downY = 0;
                swiping = false;
                // True, consuming the up event, only when a swipe was in progress.
                return dismissed;


            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    break;
                }

                // Remembers whether the swipe had already started, so onSwipeStart fires once per
                // gesture.
                boolean wasSwiping = swiping;

                velocityTracker.addMovement(motionEvent);
                float dx = motionEvent.getRawX() - downX;
                float dy = motionEvent.getRawY() - downY;

                // did swipe start?
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    swiping = true;

                    // Clamping dx and dy to ±touchSlop gives the offset subtracted from the
                    // translation, so the view does not jump by the slop distance. With a slop of
                    // 16, dx 50 and dy 5 give offsets 16 and 5 and a translation of (34, 0).
                    offsetX = (int) Math.max(-touchSlop, Math.min(touchSlop, dx));
                    offsetY = (int) Math.max(-touchSlop, Math.min(touchSlop, dy));

                    // cancel the gesture for the host view
                    this.view.getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    this.view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    // swipe feedback
                    // record variables
                    lastDx = dx;
                    lastDy = dy;

                    // translate the view
                    this.view.setTranslationX(dx - offsetX);
                    // Y lags by its clamped offset just as X does. Alpha below is the product of
                    // one factor per axis, each 1 - |d| / (2 × size) clamped to [0, 1]: for a 400
                    // px wide view dragged 200 px sideways and not vertically, alpha is 0.75 × 1 =
                    // 0.75.
                    this.view.setTranslationY(dy - offsetY);

                    // set opacity that was limited to [0..1]
                    this.view.setAlpha(
                            Math.max(0f, Math.min(1f,
                                    1f - (Math.abs(dx) * 0.5f / viewWidth)
                            )) * Math.max(0f, Math.min(1f,
                                    1f - (Math.abs(dy) * 0.5f / viewHeight)
                            )));

                    // notify callback of swipe start
                    if (!wasSwiping) {
                        // Posted to the main thread rather than called directly.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSwipeStart();
                            }
                        });
                    }

                    return true; // intercept / consume event
                }

                break;


            // Unlike an up, a cancel animates back and reports onSwipeCancel whenever a tracker
            // exists, even if no swipe had started.
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    break;
                }

                // animate back to the original position
                this.view.animate()
                        .translationX(0)
                        .translationY(0)
                        .alpha(1)
                        .setDuration(animationDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(Animator animation) {
                                // notify callback
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSwipeCancel();
                                    }
                                });
                            }
                        });

                velocityTracker.recycle();
                velocityTracker = null;
                lastDx = 0;
                lastDy = 0;
                downX = 0;
                downY = 0;
                swiping = false;

                break;
        }

        // Down events, ignored events, moves short of a swipe and cancels all return false,
        // leaving the event to the view.
        return false;
    }

    /**
     * Interface for swipe-to-dismiss events.
     */
    interface SwipeCallback {
        void onSwipeStart();

        void onSwipeCancel();

        void onDismiss();
    }

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given view.
     *
     * @param view     The view to make dismissable.
     * @param callback The callback to trigger when the user has indicated that she would like to
     *                 dismiss this view.
     */
    public SwipeDismissListener(
            final View view, final SwipeCallback callback) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // The fling minimum is 16 times the system value, so only fast flings count.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // The system short animation time is used for the slide, collapse and return animations
        // alike.
        animationDuration = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        this.view = view;
        this.tag = null;
        this.callback = callback;
        // Callbacks go through a main-looper handler so they run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }
}
