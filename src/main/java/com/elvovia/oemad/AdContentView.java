/*
 * Abstract FrameLayout contract for full-screen ad content, giving FullScreenAd one interface to
 * position, resize, tick, tap, clear and rebuild it.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.widget.FrameLayout;

abstract class AdContentView extends FrameLayout {
    public AdContentView(Context context) {
        super(context);
    }
    abstract int getOrientation();
    abstract void setProgress(int p);
    abstract void onSizeChanged(int w, int h);
    abstract void addContent();
    abstract void handleTapAction();
    abstract void clearActions();
    abstract void refresh();
}
