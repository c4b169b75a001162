/*
 * Shares scroll durations in milliseconds and a quintic ease-out curve, (t-1)^5+1, which maps 0 to
 * 0, 0.5 to about 0.97 and 1 to 1.
 */
package jp.daldalor.iqon.ui.looptab;

import android.view.animation.Interpolator;

public class TabAnimationHelper {
    public static final int TAB_SCROLLER_DURATION = 700;
    public static final int PAGER_SCROLLER_DURATION = 300;

    public static final Interpolator interpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
}
