/*
 * Declares builders for request strings: a URL that asks for a number of ads for a slot and
 * container, plus parameter strings for user attributes, an error report and a collection of ad
 * IDs.
 */
package com.elvovia.oemad;

import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

interface RequestUrlBuilder {
    String buildRequestUrl(
            String slotId,
            SizedAd adContainer,
            String publisherIdMaybe,
            boolean shouldFillImmediately,
            int numberOfAds,
            @Nullable Map<String, String> extras);
    String buildUserAttributes(List<OemFiveAd.MediaUserAttribute> mediaUserAttributes);
    String buildErrorMessage(@Nullable String adId, OemFiveAdListener.ErrorCode errorCode);
    String buildAdIdsParam(Collection<CcId> adIds);
}
