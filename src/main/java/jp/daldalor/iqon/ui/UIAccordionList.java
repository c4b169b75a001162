/*
 * Expands and collapses a child LinearLayout when its parent layout is tapped, easing the child's
 * height between 0 and its measured height. setParentClickListener has to run after children has
 * been laid out, because it records that height and then collapses the child to 0. Each tap flips
 * isOpen and resets startTime. A background thread then computes the eased height in a loop and
 * posts each layout change to the handler's thread. Listener callbacks report when each change
 * starts and when it finishes.
 */
package jp.daldalor.iqon.ui;

import android.os.Handler;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class UIAccordionList {
    LinearLayout parent;
    LinearLayout children;
    private float childrenHeight;
    private float currentHeight = 0;
    private Handler handler;
    /**
     * Time of the last tap, truncated to int. Elapsed time uses the same truncation, so short
     * differences still come out right.
     */
    private volatile int startTime;
    /**
     * Length of one open or close animation, in milliseconds.
     */
    private int easingTime = 400;
    private volatile boolean isOpen = false;
    private DecelerateInterpolator interpolator;
    private Thread thread;
    private UIAccordionParentChangeListener parentChangeListener = null;

    public UIAccordionList(LinearLayout parent, LinearLayout children) {
        this.parent = parent;
        this.children = children;
        // The Handler is bound to the constructing thread's looper, and every layout change is
        // posted there.
        handler = new Handler();
        interpolator = new DecelerateInterpolator();
    }

    public void setParentChangeListener(UIAccordionParentChangeListener parentChangeListener) {
        this.parentChangeListener = parentChangeListener;
    }

    public void deleteAccordion() {
        this.parent.setOnClickListener(null);
        this.parent = null;
        this.children = null;
    }

    public void setParentClickListener() {
        // If this height is read before layout, it is 0, and every open animates to 0.
        this.childrenHeight = children.getHeight();

        this.children.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0
        ));

        this.parent.setOnClickListener(view -> {
            synchronized (UIAccordionList.this) {
                startTime = (int) System.currentTimeMillis();
                isOpen = !isOpen;
                // A tap during a running animation only flips the direction and restarts the
                // clock; the running thread picks up the new isOpen and startTime on its next
                // step.
                if (thread == null || !thread.isAlive()) {
                    thread = null;
                    generateThread();
                    thread.start();
                }
            }
            if (parentChangeListener != null) {
                if (isOpen) {
                    parentChangeListener.parentOpen(view);
                } else {
                    parentChangeListener.parentClose(view);
                }
            }
        });
    }

    private void generateThread() {
        thread = new Thread(() -> {
            while (true) {
                synchronized (UIAccordionList.this) {
                    // Once easingTime ms have passed, the height snaps to its final value and the
                    // loop ends. thread is cleared under the lock so the next tap creates a new
                    // thread.
                    if (easingTime <= (int) System.currentTimeMillis() - startTime) {
                        currentHeight = isOpen ? childrenHeight : 0;
                        execute();
                        thread = null;
                        break;
                    }
                }
                int diff = (int) System.currentTimeMillis() - startTime;
                if (isOpen) {
                    // For example, with childrenHeight 200 and diff 200 of 400 ms,
                    // DecelerateInterpolator gives 1 - (1 - 0.5)^2 = 0.75, so the height is 150
                    // px.
                    currentHeight = childrenHeight * interpolator.getInterpolation((float) diff / easingTime);
                } else {
                    currentHeight = childrenHeight - childrenHeight * interpolator.getInterpolation((float) diff / easingTime);
                }
                execute();
            }
            // The end callbacks are posted to the handler thread after the loop exits.
            handler.post(() -> {
                if (parentChangeListener != null) {
                    if (isOpen) {
                        parentChangeListener.parentOpened(parent);
                    } else {
                        parentChangeListener.parentClosed(parent);
                    }
                }
            });
        });
    }

    /**
     * Captures the current height and posts it to the handler thread. The post skips the update
     * once deleteAccordion has cleared children, and the 1 ms sleep paces the caller's loop.
     */
    private void execute() {
        final int height = (int) currentHeight;
        handler.post(() -> {
            if (children != null) {
                children.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        height
                ));
            }
        });
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
