/*
 * Creates and wires the SDK's shared services for one context, config and listener. The
 * constructor builds them in dependency order, handing each later service the ones built before
 * it. The cache and the request manager share the mediaConfig and soundSettings references, and
 * the request manager also gets lastError and both worker pools. A connectivity broadcast receiver
 * wakes both pools when it fires.
 */
package com.elvovia.oemad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

class AdServices {
    private static final String LOG_TAG = AdServices.class.getName();

    /**
     * Shared with AdRequestManager, the only service built here that receives it, and starts out
     * null.
     */
    public final AtomicReference<OemFiveAdListener.ErrorCode> lastError;
    public final Random random;
    public final AtomicReference<MediaConfig> mediaConfig;
    public final AtomicReference<SoundSettings> soundSettings;
    public final AdStorage adStorage;
    public final LocationSource locationSource;
    public final DeviceInfo screenInfo;
    public final AdLookup adLookup;
    /**
     * A one-thread pool used by both the cache and the request manager; only the request manager
     * also gets the three-thread pool.
     */
    public final WorkerPool singleThreadPool;
    public final WorkerPool threeThreadPool;
    public final AdValidator adValidator;
    public final AdResponseParser responseParser;
    public final AdFileStorage fileStorage;
    public final RequestUrlBuilder urlBuilder;
    public final AdCache adCache;
    public final AdLoader adLoader;
    public final AdEventListener eventListener;
    public final Context context;
    public final OemFiveAdConfig config;
    public final OemFiveAd listener;

    public boolean started;

    AdServices(Context context, OemFiveAdConfig config, OemFiveAd listener) {
        started = false;

        this.context = context;
        this.config = config;
        this.listener = listener;
        this.lastError = new AtomicReference<>(null);
        this.random = new Random();
        this.mediaConfig = new AtomicReference<>(null);
        this.soundSettings = new AtomicReference<>(null);

        // Later constructors take these fields as arguments, so moving a line above the field it
        // depends on would pass null.
        this.adStorage = new InMemoryAdStorage();
        this.locationSource = new LocationTracker(this.context);
        this.screenInfo = new DeviceInfoImpl(this.context);
        this.adLookup = new AdLookupImpl(this.context);
        this.singleThreadPool = new WorkerThreadPool(1);
        this.threeThreadPool = new WorkerThreadPool(3);
        this.adValidator = new DefaultAdValidator(this.context, this.config, this.random, this.adStorage);
        this.responseParser = new JsonResponseParser();
        this.fileStorage = new FileAdStorage(this.context, this.responseParser);
        this.urlBuilder = new AdUrlBuilder(this.context, this.config, this.screenInfo, this.locationSource);
        // The cache and the request manager share the same mediaConfig and soundSettings
        // references, so a value set by one is seen by the other.
        this.adCache = new AdCacheImpl(this.fileStorage, this.adValidator, this.singleThreadPool, this.mediaConfig, this.soundSettings, this.adStorage, this.random);
        this.adLoader = new AdLoaderImpl(this.fileStorage, this.adCache, this.adLookup);
        this.eventListener = new AdRequestManager(this.urlBuilder, this.responseParser, this.fileStorage, this.adCache,
                this.adValidator, this.mediaConfig, this.soundSettings, this.adStorage, this.adLookup,
                this.singleThreadPool, this.threeThreadPool, this.lastError);
    }

    /**
     * Matches the connectivity-change broadcast and is meant to pair with connectivityReceiver;
     * neither is registered inside this class.
     */
    final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Resume the worker pools once the connection is back
            if (screenInfo.isSupported(context)) {
                singleThreadPool.wakeAll();
                threeThreadPool.wakeAll();
            }
        }
    };
}
