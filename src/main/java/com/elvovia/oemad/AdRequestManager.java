/*
 * Coordinates ad loading and event reporting: at startup it restores cached ads, configs and
 * metadata from storage, then starts the worker queues. Each close event queues a MediaFetcher,
 * which asks the server about the current ad ids, applies the returned operations and scores,
 * saves everything and enqueues usable ads. Event, URL and user-attribute notifications become
 * RetryRequest tasks on the media or tracking queue, each making at most five HTTP attempts.
 * Failures are not thrown but written to the shared errorCode reference, and mediaConfig and
 * settings are references shared with the constructor's caller. Error reports from onAdFailed go
 * out on their own thread instead of a queue.
 */
package com.elvovia.oemad;

import android.support.annotation.Nullable;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

final class AdRequestManager implements AdEventListener {
    private static final String logTag = AdEventListener.class.toString();

    private final AdLookup httpClient;
    private final AdCache mediaStore;
    private final AdFileStorage storage;
    private final WorkerPool mediaQueue;
    private final WorkerPool trackingQueue;
    private final AdResponseParser configParser;
    /**
     * Shared with the constructor's caller; loadConfig fills it from storage and each successful
     * fetch replaces it with the server's settings.
     */
    private final AtomicReference<MediaConfig> mediaConfig;
    private final AtomicReference<SoundSettings> settings;
    private final AdStorage playableStore;
    private final AdValidator adFilter;
    final RequestUrlBuilder urlBuilder;
    /**
     * Holds the most recent failure; every write here stores an error code, so a later success
     * does not clear an earlier error.
     */
    private final AtomicReference<OemFiveAdListener.ErrorCode> errorCode;

    public AdRequestManager(
            RequestUrlBuilder urlBuilder,
            AdResponseParser configParser,
            AdFileStorage storage, AdCache mediaStore,
            AdValidator adFilter,
            AtomicReference<MediaConfig> mediaConfig,
            AtomicReference<SoundSettings> settings,
            AdStorage playableStore,
            AdLookup httpClient,
            WorkerPool mediaFetchQueue,
            WorkerPool aggregateTrackingQueue,
            AtomicReference<OemFiveAdListener.ErrorCode> errorCode) {
        this.urlBuilder = urlBuilder;
        this.configParser = configParser;
        this.storage = storage;
        this.mediaStore = mediaStore;
        this.adFilter = adFilter;
        this.mediaConfig = mediaConfig;
        this.settings = settings;
        this.playableStore = playableStore;
        this.httpClient = httpClient;
        this.mediaQueue = mediaFetchQueue;
        this.trackingQueue = aggregateTrackingQueue;
        this.errorCode = errorCode;
    }

    /**
     * Fetch task posted by onClosed; its run method makes up to two server rounds, each reading
     * the ad ids currently in mediaStore.
     */
    private final class MediaFetcher implements Runnable {
        /**
         * Maps the HTTP outcome to a result: no inline resource gives NETWORK_ERROR, status 403
         * gives BAD_APP_ID, any other non-200 status gives INTERNAL_ERROR, and a 200 body is
         * parsed as an AdResponse.
         */
        private AdResult<AdResponse> fetchResponse(final Collection<CcId> adIds) {
            final String url = urlBuilder.buildAdIdsParam(adIds);
            final AdResource resource = httpClient.fetch(url);
            if (! resource.inline) {
                return AdResult.failure(OemFiveAdListener.ErrorCode.NETWORK_ERROR);
            }
            if (resource.status == 403) {
                return AdResult.failure(OemFiveAdListener.ErrorCode.BAD_APP_ID);
            }
            if (resource.status != HttpURLConnection.HTTP_OK) {
                return AdResult.failure(OemFiveAdListener.ErrorCode.INTERNAL_ERROR);
            }
            @Nullable String jsonText;
            // The body text comes from path when set, otherwise from data decoded as UTF-8; with
            // neither, the request counts as an internal error.
            if (resource.path != null) {
                jsonText = resource.path;
            } else if (resource.data != null) {
                jsonText = new String(resource.data, Utf8.UTF_8);
            } else {
                jsonText = null;
            }
            if (jsonText == null) {
                return AdResult.failure(OemFiveAdListener.ErrorCode.INTERNAL_ERROR);
            }
            // An empty body means the server had no ads to offer, reported as NO_FILL rather than
            // as a broken response.
            if (jsonText.isEmpty()) {
                return AdResult.failure(OemFiveAdListener.ErrorCode.NO_FILL);
            }
            try {
                final AdResponse response = configParser.parseAdResponse(jsonText);
                return AdResult.success(response);
            } catch (JSONException e) {
                return AdResult.failure(OemFiveAdListener.ErrorCode.INTERNAL_ERROR);
            }
        }

        @Override
        public final void run() {
            // At most two rounds: a second one runs only when the first failed or rejected at
            // least one ad, and it fetches with the ad ids as they stand after the first round.
            for (int i = 0; i < 2; i++) {
                final AdResult<AdResponse> fetchResult = fetchResponse(mediaStore.getAdIds());
                final AdResult<Boolean> roundResult;
                if (fetchResult.success) {
                    final AdResponse response = fetchResult.value;
                    // The new settings take effect in memory before anything is saved, so they
                    // stay in use even if saving them fails below.
                    mediaConfig.set(response.settings);
                    if (response.extras != null) {
                        for (final CachedAdOperation operation : response.extras) {
                            // Operations of any other type are ignored.
                            if (operation.operationType == CachedAdOperation.OperationType.SET_NEXT_PLAYABLE_TIMESTAMP_MS) {
                                playableStore.setTimestamp(operation.ccId, operation.nextPlayableTimestampMs);
                            } else if (operation.operationType == CachedAdOperation.OperationType.DELETE) {
                                mediaStore.removeAd(operation.ccId);
                            }
                        }
                    }
                    if (response.scoresByKey != null) {
                        for (final Map.Entry<String, List<AdScore>> entry : response.scoresByKey.entrySet()) {
                            playableStore.putScores(entry.getKey(), entry.getValue());
                        }
                    }
                    // Saving goes settings first, then metadata, then each ad; the first failure
                    // ends the round and skips the remaining steps.
                    final AdResult<Void> saveConfigResult = storage.saveMediaConfig(response.settings);
                    if (! saveConfigResult.success) {
                        roundResult = AdResult.failure(saveConfigResult.errorCode);
                    } else {
                        final AdResult<Void> saveMetaDataResult = storage.saveAdMetaData(playableStore);
                        if (! saveMetaDataResult.success) {
                            roundResult = AdResult.failure(saveMetaDataResult.errorCode);
                        } else {
                            boolean retryMediaQuery = false;
                            AdResult<Boolean> saveFailure = null;
                            if (response.ads != null) {
                                for (final Ad ad : response.ads) {
                                    // A rejected ad is neither saved nor enqueued, and it marks
                                    // the round so another fetch is made.
                                    if (! adFilter.isAdUsable(ad)) {
                                        retryMediaQuery = true;
                                        continue;
                                    }
                                    final AdResult<Void> saveAdResult = storage.saveAdResponse(ad);
                                    if (! saveAdResult.success) {
                                        saveFailure = AdResult.failure(saveAdResult.errorCode);
                                        // Ads after the failing one are not saved or enqueued;
                                        // those enqueued before it remain in mediaStore.
                                        break; // inner for loop
                                    }
                                    mediaStore.enqueue(ad);
                                }
                            }
                            if (saveFailure != null) {
                                roundResult = saveFailure;
                            } else {
                                roundResult = AdResult.success(retryMediaQuery);
                            }
                        }
                    }
                } else {
                    roundResult = AdResult.failure(fetchResult.errorCode);
                }
                // A success carrying false ends the loop; true means some ad was rejected, so the
                // loop goes round again. For example, a first round that rejects one ad leads to a
                // second fetch, and the loop stops after that round whatever its result because i
                // reaches 2.
                if (roundResult.success) {
                    if (! roundResult.value) {
                        break; // outer for loop
                    }
                } else {
                    // A failed round records its code, and if it was the first round the loop
                    // still makes a second attempt.
                    errorCode.set(roundResult.errorCode);
                }
            }
        }
    }

    /**
     * Restores state from local storage in a fixed order: directory, version check, ads, media
     * config, user config, then metadata. Any step that fails returns its error at once, leaving
     * the later steps undone.
     */
    private VoidResult loadConfig() {

        // load previously cached files

        final AdResult<Void> directoryResult = storage.ensureDirectory();
        if (! directoryResult.success) return VoidResult.failure(directoryResult.errorCode);

        final AdResult<Void> versionResult = storage.checkVersion();
        if (! versionResult.success) return VoidResult.failure(versionResult.errorCode);

        final AdResult<AdResponse> adsResult = storage.loadAllAds();
        if (! adsResult.success) return VoidResult.failure(adsResult.errorCode);

        final AdResponse response = adsResult.value;
        if (response.ads != null) {
            for (final Ad ad : response.ads) {
                // Unusable stored ads have their assets deleted and are neither enqueued nor
                // registered.
                if (! adFilter.isAdUsable(ad)) {
                    storage.deleteAdAssets(ad);
                    continue;
                }
                // Ads not yet cached are enqueued; cached ones are registered if cacheAd succeeds
                // and have their assets deleted if it fails.
                if (! storage.isAdCached(ad)) {
                    mediaStore.enqueue(ad);
                } else {
                    final AdResult<Void> cacheResult = storage.cacheAd(ad);
                    if (cacheResult.success) {
                        mediaStore.register(ad);
                    } else {
                        storage.deleteAdAssets(ad);
                    }
                }
            }
        }

        final AdResult<String> mediaConfigResult = storage.loadMediaConfig();
        if (!mediaConfigResult.success) return VoidResult.failure(mediaConfigResult.errorCode);
        // A parse failure is not treated as a load failure: mediaConfig keeps whatever value it
        // held and loading continues.
        try {
            mediaConfig.set(configParser.parseSettings(mediaConfigResult.value));
        } catch (JSONException e) {
            new StringBuilder("failed to parse MediaConfig JSON: ").append(mediaConfigResult.value);
        }

        final AdResult<String> userConfigResult = storage.loadUserConfig();
        if (! userConfigResult.success) return VoidResult.failure(userConfigResult.errorCode);

        // SoundSettings.parse skips lines it cannot read, so malformed user config still yields
        // settings, with UNSPECIFIED where nothing valid was found.
        settings.set(SoundSettings.parse(userConfigResult.value));

        final AdResult<String> metaDataResult = storage.loadAdMetaData();
        if (! metaDataResult.success) return VoidResult.failure(metaDataResult.errorCode);

        playableStore.load(metaDataResult.value);
        // Runs after the ad loop above, so gc is given mediaStore's ids only once the stored ads
        // have been processed.
        playableStore.gc(mediaStore.getAdIds());
        playableStore.toString();

        return VoidResult.success();
    }

    @Override
    public final void onLoaded() {
        // scan existing ad files and load or queue them
        final VoidResult loadResult = loadConfig();
        // Every loadConfig failure is reported as STORAGE_ERROR whatever its own code, and the
        // worker queues are left unstarted.
        if (! loadResult.success) {
            errorCode.set(OemFiveAdListener.ErrorCode.STORAGE_ERROR);
            return;
        }

        // start the worker queues
        mediaQueue.start();
        // Both queues can be the same instance, in which case it is started only once.
        if (mediaQueue != trackingQueue) {
            trackingQueue.start();
        }
    }

    @Override
    public final void onClosed() {
        // enqueue an ad media fetch request
        mediaQueue.postLast(new MediaFetcher());
        mediaQueue.wakeAll();
    }

    /**
     * Base for a queued HTTP fetch that retries itself: subclasses supply the URL and decide where
     * on the queue a retry goes. The same instance is reposted, so retryCount is shared across all
     * its attempts.
     */
    abstract class RetryRequest implements Runnable {
        protected final WorkerPool queue;

        RetryRequest(final WorkerPool queue) {
            this(queue, null);
        }

        RetryRequest(
                final WorkerPool queue,
                @Nullable final Runnable callback) {
            this.queue = queue;
            this.callback = callback;
        }
        public abstract String buildUrl();

        public abstract void dispatchRetry();

        @Nullable
        private Runnable callback;
        /**
         * Allows five attempts in all: failures take the count 5→4→3→2→1 with a retry posted each
         * time, and the fifth failure takes it to 0 with no retry.
         */
        private int retryCount = 5;

        @Override
        public void run() {
            final String url = buildUrl();
            final AdResource resource = httpClient.fetch(url);
            // Only an inline resource with status 200 counts as success; the optional callback
            // runs on that success only, never after the last failed attempt.
            if (resource.inline && resource.status == HttpURLConnection.HTTP_OK) {
                if (callback != null) {
                    callback.run();
                }
                return;
            }

            retryCount -= 1;
            if (retryCount > 0) {
                dispatchRetry();
            }
            // After every failure, including the last, the task blocks on the queue until woken;
            // an interrupt just returns, and a retry already posted stays on the queue.
            try {
                queue.waitCurrent();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Fetches a fixed URL on the tracking queue; retries go to the back, behind other tracking
     * requests.
     */
    private final class UrlRequest extends RetryRequest {

        protected final String url;

        UrlRequest(final String url) {
            super(trackingQueue);
            this.url = url;
        }

        @Override
        public final String buildUrl() {
            return url;
        }

        @Override
        public final void dispatchRetry() {
            queue.postLast(this);
        }
    }

    /**
     * Event report on the media queue; the controller's values are read once at construction, so
     * each retry builds the URL from the same values even if the controller changes later.
     */
    private final class EventRequest extends RetryRequest {

        protected final String name;
        protected final SizedAd sizedAd;
        protected final String adId;
        protected final boolean soundEnabled;
        protected final int eventIndex;
        @Nullable
        protected final Map<String, String> params;

        EventRequest(
                final String name, final OemFiveAdController controller,
                final int eventIndex, @Nullable final Map<String, String> params) {
            super(mediaQueue);
            this.name = name;
            this.sizedAd = controller.getSizedAd();
            this.adId = controller.adId;
            this.soundEnabled = controller.soundEnabled.get();
            this.eventIndex = eventIndex;
            this.params = params;
        }

        @Override
        public final String buildUrl() {
            return urlBuilder.buildRequestUrl(name, sizedAd, adId, soundEnabled, eventIndex, params);
        }

        @Override
        public final void dispatchRetry() {
            // Retries go to the front of the queue, ahead of work posted after this event.
            queue.postFirst(this);
        }
    }

    @Override
    public final void onAdFailed(
            @Nullable final String adId,
            final OemFiveAdListener.ErrorCode error, @Nullable final String content) {
        // Each call starts its own thread, which POSTs the content to the error URL once, with no
        // retry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = urlBuilder.buildErrorMessage(adId, error);
                new StringBuilder("url: ").append(url).append(", content: ").append(content);
                HttpClient httpClient = null;
                try {
                    try {
                        httpClient = new DefaultHttpClient();
                        final HttpPost request = new HttpPost(url);
                        // String concatenation turns a null content into the text "null", so a
                        // null argument still sends a non-empty body.
                        request.setEntity(new StringEntity("" + content, "UTF-8"));
                        httpClient.execute(request);
                    } catch (Throwable e) {
                        // errors are ignored
                    }
                } finally {
                    // The connection manager is shut down whether the request succeeded or threw;
                    // errors from the shutdown are ignored as well.
                    try {
                        if (httpClient != null) {
                            httpClient.getConnectionManager().shutdown();
                        }
                    } catch (Throwable e) {
                        // errors are ignored
                    }
                }
            }
        }).start();
    }

    @Override
    public final void onAdReady(final OemFiveAdController controller, final int eventIndex,
                                AdEventType eventType, ScreenMode screenMode, @Nullable Map<String, String> extraParams) {
        // Copies extraParams so the keys added below never change the caller's map.
        final Map<String, String> params = new HashMap<>();
        if (extraParams != null) {
            for (final Map.Entry<String, String> entry : extraParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        switch (eventType) {
            case IMPRESSION:
                // An impression stamps the start time on the controller's sized ad; with no sized
                // ad the method returns and no event is sent.
                long startTimestampMs = System.currentTimeMillis();
                @Nullable final SizedAd sizedAd = controller.getSizedAd();
                if (sizedAd != null) {
                    sizedAd.startTimestampMs = startTimestampMs;
                } else {
                    return;
                }
                break;
            case REDIRECT:
                // Redirect events carry an extra bc=1 parameter.
                params.put("bc", "1");
                break;
            default:
                break;
        }

        // tp and sm are put last, so they overwrite same-named keys from extraParams.
        params.put("tp", "" + eventType.value);
        params.put("sm", "" + screenMode.code);
        // Every event is sent under the name bc; its type travels in tp.
        mediaQueue.postLast(new EventRequest("bc", controller, eventIndex, params));
        mediaQueue.wakeCurrent();
    }

    @Override
    public final void onAdShown(final String url) {
        // Tracking URLs need no response handling and are retried from the back of the tracking
        // queue.
        trackingQueue.postLast(new UrlRequest(url));
        trackingQueue.wakeAll();
    }

    @Override
    public final void onMediaReady(
            final List<OemFiveAd.MediaUserAttribute> attributes, final Runnable callback) {
        // Sends the user attributes on the media queue; callback runs only after a 200 response,
        // and retries go to the front like event requests.
        mediaQueue.postLast(new RetryRequest(mediaQueue, callback) {

            @Override
            public final String buildUrl() {
                return urlBuilder.buildUserAttributes(attributes);
            }

            @Override
            public final void dispatchRetry() {
                queue.postFirst(this);
            }
        });
        mediaQueue.wakeCurrent();
    }

}
