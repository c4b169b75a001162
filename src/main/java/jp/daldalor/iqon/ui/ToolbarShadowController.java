/*
 * Grows and fades in a shadow view when a scroll view moves away from its top, and shrinks and
 * fades it out when the scroll returns to the top. It is registered as the scroll listener, and
 * setView must be called before the first scroll event arrives. The animationStarted flag makes
 * each transition start once per crossing instead of on every scroll event.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ScrollView;

public class ToolbarShadowController implements NotifyingScrollView.OnScrollChangedListener{
    /**
     * Length in milliseconds of both the show and hide animations.
     */
    private static long DURATION = 100;

    private View view;
    private float shadowHeight;
    private float density;
    private boolean animationStarted = false;

    public ToolbarShadowController(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // The shadow's full height is 4 dp; at density 2 that is 8 px.
        shadowHeight = 4 * density;
    }

    public void setView(View view) {
        this.view = view;
    }

    private void startAnimation(Animation animation) {
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        // t is the new vertical scroll offset, so any value above 0 means the view is no longer at
        // its top.
        if(t > 0) {
            if(!animationStarted) {
                Animation showShadow = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Height goes from 0 to shadowHeight as the animation runs, 4 px halfway
                        // at density 2; requestLayout is needed for each frame's new height to be
                        // applied.
                        view.getLayoutParams().height = (int)(shadowHeight * interpolatedTime);
                        view.setAlpha(interpolatedTime);
                        view.requestLayout();
                    }
                };
                startAnimation(showShadow);
                animationStarted = true;
            }
        } else {
            if(animationStarted) {
                Animation hideShadow = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // The reverse of the show animation: height and alpha fall from full to 0.
                        view.getLayoutParams().height = (int)(shadowHeight - (shadowHeight * interpolatedTime));
                        view.setAlpha(1f - interpolatedTime);
                        view.requestLayout();
                    }
                };
                startAnimation(hideShadow);
                animationStarted = false;
            }
        }
    }
}
