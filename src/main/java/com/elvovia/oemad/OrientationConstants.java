package com.elvovia.oemad;

import android.content.res.Configuration;

/**
 * Screen orientations as DeviceInfo reports them; 0 means unknown.
 */
final class OrientationConstants {
    static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
    static final int LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE;
}
