/*
 * Reports taps on a view to a TapListener. A release inside the view's bounds, widened on every
 * side by the system touch slop, counts as a tap and is consumed. The down position is recorded
 * but is not compared with the release. Other actions are ignored and return false.
 */
package com.elvovia.oemad;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class TapDetector implements View.OnTouchListener {
    private static final String TAG = TapDetector.class.getName();
    private final int touchSlop;
    private final View view;
    private final TapListener listener;
    private final Object lock;
    private float downX, downY;
    /**
     * The size starts at 1 so that the first touch reads the real size. Any value below 2 is read
     * again on each touch, so a view laid out at 0 or 1 pixels keeps being measured.
     */
    private int viewWidth = 1;
    private int viewHeight = 1;

    public TapDetector(View targetView, TapListener listener) {
        this.view = targetView;
        this.lock = null;
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean accepted = false;
        float x, y;

        if (viewWidth < 2) {
            viewWidth = view.getWidth();
        }
        if (viewHeight < 2) {
            viewHeight = view.getHeight();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                x = event.getX();
                y = event.getY();

                // Accept releases within the view bounds extended by the touch slop
                if (-touchSlop <= x
                        && x <= viewWidth + touchSlop
                        && -touchSlop <= y
                        && y <= viewHeight + touchSlop) {
                    // Example: with a touch slop of 16 px and a view 300 px wide, a release at any
                    // x from -16 to 316 passes the horizontal test.
                    accepted = true;
                    listener.onTap(x, y);
                }
                downX = 0;
                downY = 0;
                break;
        }
        return accepted;
    }

    interface TapListener {
        void onTap(float x, float y);
    }
}
