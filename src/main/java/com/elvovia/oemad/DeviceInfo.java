package com.elvovia.oemad;

import android.content.Context;

/**
 * Device and app values behind one interface. Only scaleDp and isSupported take arguments, and
 * only isSupported needs a Context.
 */
interface DeviceInfo {
    /**
     * Scale an integer by the display density.
     *
     * @param dp value in dp
     * @return the same value in pixel
     */
    int scaleDp(final int dp);

    int getScreenWidth();

    int getScreenHeight();

    double getDensity();

    float getFontScale();

    int getOrientation();

    String getAppId();

    String getAppVersion();

    String getLocale();

    AdvertisingInfo getMediaFormat();

    String getUserAgent();


    /**
     * Check if the device can run OemFiveAd.
     * @param context Application context
     */
    boolean isSupported(final Context context);
}
