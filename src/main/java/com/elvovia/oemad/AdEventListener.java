/*
 * Callbacks for an ad's lifecycle: loading, media readiness, display, ready events with optional
 * extras, failure with an optional ID and message, and closing.
 */
package com.elvovia.oemad;

import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

interface AdEventListener {
    void onLoaded();
    void onMediaReady(List<OemFiveAd.MediaUserAttribute> mediaUserAttributes, Runnable onCacheConsumed);
    void onAdShown(String adId);
    void onAdReady(OemFiveAdController listener, int adTag, AdEventType event, ScreenMode screenMode, @Nullable Map<String, String> extras);
    void onAdFailed(@Nullable String adId, OemFiveAdListener.ErrorCode errorCode, @Nullable String errorMessage);
    void onClosed();
}
