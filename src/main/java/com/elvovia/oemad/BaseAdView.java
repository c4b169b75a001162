package com.elvovia.oemad;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * The contract FullScreenAd uses for its bottom overlay. Each wrapper below runs the step the
 * subclass supplies.
 */
abstract class BaseAdView extends FrameLayout {
    BaseAdView(Activity activity) {
        super(activity);
    }

    abstract int getOrientation();
    abstract void build();
    abstract void clearElements();
    abstract void handleTrigger();
    abstract void onResize(int width, int height);
    abstract void refresh();
    abstract void releasePoster();

    final void onSizeChanged(int width, int height) {
        onResize(width, height);
    }

    final void clearActions() {
        clearElements();
    }

    final void release() {
        releasePoster();
    }

    final void addContent() {
        build();
    }
}
