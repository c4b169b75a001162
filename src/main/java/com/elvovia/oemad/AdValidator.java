/*
 * Declares the checks that decide whether a cached ad stays usable, whether a slot is suppressed
 * and whether an ad may be shown in a slot and format.
 */
package com.elvovia.oemad;

import android.support.annotation.Nullable;

interface AdValidator
{
    boolean isAdUsable(Ad ad);
    @Nullable
    OemFiveAdListener.ErrorCode getSuppressionError(String slotId, OemFiveAdFormat format, @Nullable MediaConfig mediaConfig);
    boolean canShowAd(Ad ad, String slotId, OemFiveAdFormat format);
}
