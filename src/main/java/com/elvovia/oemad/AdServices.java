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

    public final AtomicReference<OemFiveAdListener.ErrorCode> lastError;
    public final Random random;
    public final AtomicReference<MediaConfig> currentAd;
    public final AtomicReference<SoundSettings> currentRequest;
    public final AdStorage tracker;
    public final LocationSource storage;
    public final DeviceInfo screenInfo;
    public final AdLookup preloader;
    public final WorkerPool shortTimer;
    public final WorkerPool longTimer;
    public final AdValidator videoLoader;
    public final AdResponseParser eventQueue;
    public final AdFileStorage viewFactory;
    public final RequestUrlBuilder assetCache;
    public final AdCache adController;
    public final AdLoader viewBinder;
    public final AdEventListener dispatcher;
    public final Context context;
    public final OemFiveAdConfig config;
    public final OemFiveAd listener;

    public boolean started;

    /**
     * Components are built in dependency order: each constructor below receives only fields
     * already assigned above it, so reordering these lines would pass nulls.
     */
    AdServices(Context context, OemFiveAdConfig config, OemFiveAd listener) {
        started = false;

        this.context = context;
        this.config = config;
        this.listener = listener;
        this.lastError = new AtomicReference<>(null);
        this.random = new Random();
        this.currentAd = new AtomicReference<>(null);
        this.currentRequest = new AtomicReference<>(null);

        this.tracker = new InMemoryAdStorage();
        this.storage = new LocationTracker(this.context);
        this.screenInfo = new DeviceInfoImpl(this.context);
        this.preloader = new AdLookupImpl(this.context);
        // The single-thread pool runs queued work one task at a time; the three-thread pool below
        // allows up to three tasks at once.
        this.shortTimer = new WorkerThreadPool(1);
        this.longTimer = new WorkerThreadPool(3);
        this.videoLoader = new DefaultAdValidator(this.context, this.config, this.random, this.tracker);
        this.eventQueue = new JsonResponseParser();
        this.viewFactory = new FileAdStorage(this.context, this.eventQueue);
        this.assetCache = new AdUrlBuilder(this.context, this.config, this.screenInfo, this.storage);
        // The cache and the request manager share the same currentAd and currentRequest
        // references, so a value set by one is seen by the other.
        this.adController = new AdCacheImpl(this.viewFactory, this.videoLoader, this.shortTimer, this.currentAd, this.currentRequest, this.tracker, this.random);
        this.viewBinder = new AdLoaderImpl(this.viewFactory, this.adController, this.preloader);
        this.dispatcher = new AdRequestManager(this.assetCache, this.eventQueue, this.viewFactory, this.adController,
                this.videoLoader, this.currentAd, this.currentRequest, this.tracker, this.preloader,
                this.shortTimer, this.longTimer, this.lastError);
    }

    final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Resume the worker pools once the connection is back
            if (screenInfo.isSupported(context)) {
                // Both pools are woken together; waking only one would leave work queued on the
                // other waiting.
                shortTimer.wakeAll();
                longTimer.wakeAll();
            }
        }
    };
}
