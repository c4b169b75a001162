package com.elvovia.oemad;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Storage for ad responses, media, shared resources and config blobs.
 */
interface AdFileStorage {
    VoidResult ensureDirectory();
    VoidResult checkVersion();

    //
    // resource cache.
    //

    VoidResult cacheAd(final Ad ad);
    /**
     * save* methods write bytes, while cache* methods only attach an already saved file to the
     * resource and fail when it is absent.
     */
    VoidResult saveResource(final Ad.SharedResource res, byte[] data);
    VoidResult cacheResource(final Ad.SharedResource res);
    boolean isResourceCached(final Ad.SharedResource res);
    VoidResult saveMediaFile(final Ad ad, final Ad.NonSharedResource res, byte[] data);
    VoidResult cacheMediaFile(final Ad ad, final Ad.NonSharedResource res);
    boolean isMediaCached(final Ad ad, final Ad.NonSharedResource res);
    boolean isAdCached(final Ad ad);


    //
    // Media config atomic operation
    //

    VoidResult saveMediaConfig(final MediaConfig mediaConfig);
    /**
     * An empty string can mean nothing has been saved yet.
     */
    AdResult<String> loadMediaConfig();

    //
    // User config atomic operation
    //

    VoidResult saveUserConfig(@NonNull SoundSettings config);
    AdResult<String> loadUserConfig();

    //
    // Media user attribute
    //

    AdResult<List<OemFiveAd.MediaUserAttribute>> loadMediaUserAttributes();
    VoidResult saveMediaUserAttributes(List<OemFiveAd.MediaUserAttribute> mediaUserAttributes);

    //
    // Ad meta data atomic operation.
    //

    VoidResult saveAdMetaData(AdStorage adStorage);
    AdResult<String> loadAdMetaData();

    //
    // Ad load from fs
    //

    /**
     * Loads the parse-able ad responses from storage; unreadable or unparseable responses are deleted.
     *
     * @return loaded ads if succeeded
     */
    AdResult<AdResponse> loadAllAds();
    VoidResult saveAdResponse(final Ad ad);
    /**
     * deleteAd removes only the response, while deleteAdAssets also removes the ad's non-shared
     * media.
     */
    void deleteAd(final Ad ad);
    void deleteAdAssets(Ad ad);
}
