/*
 * Declares a view container that is built, shown and removed, and may expose a FrameLayout or
 * null.
 */
package com.elvovia.oemad;

import android.support.annotation.Nullable;
import android.widget.FrameLayout;

interface AdContainer {
    @Nullable
    FrameLayout getContainerView();

    void build();
    void remove();
    void show();
}
