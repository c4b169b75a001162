/*
 * Plays a frame-by-frame like animation on an ImageView's background. setStartState installs the
 * animation drawable and executeAnimation starts it. A background task then sleeps for the summed
 * frame durations, switches to the final frame and notifies the listener. isAnimationExecuting is
 * true from executeAnimation until endAnimation runs. setStartState must have been called first;
 * otherwise the background is not an AnimationDrawable and the animation ends at once.
 */
package jp.daldalor.iqon.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import jp.daldalor.iqon.R;

public class LikeButton {

    public interface OnLikeAnimationEndListener {
        void onAnimationEnd();
    }

    private ImageView likeButtonImageView;
    private boolean isAnimationExecuting;
    private OnLikeAnimationEndListener animationEndListener;

    public LikeButton(ImageView likeButton) {
        likeButtonImageView = likeButton;
        isAnimationExecuting = false;
    }

    public void setStartState() {
        likeButtonImageView.setBackgroundResource(R.drawable.like_button_frame_anim);
    }

    public void setEndState() {
        likeButtonImageView.setBackgroundResource(R.drawable.like_animation_17);
    }

    public boolean isAnimationExecuting() {
        return isAnimationExecuting;
    }

    public void setOnLikeAnimationEndListener(OnLikeAnimationEndListener listener) {
        animationEndListener = listener;
    }

    /**
     * Adds up every frame's duration; for example, frames of 30, 30 and 40 ms give 100 ms, which
     * is how long endAnimation is delayed.
     */
    private long getTotalDuration(AnimationDrawable animation) {
        long totalDuration = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            totalDuration += animation.getDuration(i);
        }
        return totalDuration;
    }

    /**
     * doInBackground only sleeps, off the main thread; onPostExecute then calls endAnimation back
     * on the main thread, where the view may be changed.
     */
    private void endAnimationAsync(final long duration) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... v) {
                try {
                    Thread.sleep(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                endAnimation();
            }

        }.execute();
    }

    /**
     * Shows the static last frame and clears the flag before the callback, so the listener already
     * sees the button as idle.
     */
    private void endAnimation() {
        setEndState();
        isAnimationExecuting = false;
        if (animationEndListener != null) {
            animationEndListener.onAnimationEnd();
        }
    }

    public void executeAnimation() {
        isAnimationExecuting = true;
        try {
            // The cast throws ClassCastException when setStartState was not used, and that branch
            // ends the animation immediately; post queues the start on the view's message queue
            // rather than running it inline.
            final AnimationDrawable animation = (AnimationDrawable) likeButtonImageView.getBackground();
            likeButtonImageView.post(() -> {
                try {
                    animation.start();
                    endAnimationAsync(getTotalDuration(animation));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (ClassCastException e) {
            endAnimation();
            e.printStackTrace();
        }
    }

}
