package com.elvovia.oemad;

import android.support.annotation.Nullable;

import java.util.Collection;

/**
 * Manages cached ads.
 */
interface AdCache {
    /** Adds an ad. */
    void register(Ad ad);

    /**
     * Returns the next ad to be downloaded. Blocks until there's a waiting ad.
     */
    Ad take() throws InterruptedException;

    /** Adds an ad as the first item in the download queue. */
    void requeueFirst(Ad ad);

    /** Adds a given ad to the end of the download queue. */
    void enqueue(Ad ad);

    /** Check whether an ad can be displayed, and if it can, return the ad. */
    Either<OemFiveAdListener.ErrorCode, Ad> findAd(OemFiveAdFormat format, String slotId);

    /** Pins an ad. */
    void pinAd(CcId ccId);

    /** Delete an ad. */
    void removeAd(CcId ccId);

    /** Returns the IDs of all registered and queued ads. */
    Collection<CcId> getAdIds();

    /** Sets the settings and persists them. */
    void setConfig(SoundSettings config);

    /** Returns the current settings. */
    @Nullable SoundSettings getConfig();
}
