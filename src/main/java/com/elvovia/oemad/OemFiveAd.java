package com.elvovia.oemad;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's entry point. initialize builds the shared services once per process; enableLoading
 * then restores the cache from storage and keeps fetching ads in the background.
 */
public class OemFiveAd {
    private static OemFiveAd singleton;

    final AdServices services;
    // Click intents kept by ad id when the redirect is left to the app.
    final Map<String, Intent> clickIntents = new HashMap<>();
    @Nullable
    private Runnable pendingAction = null;
    private final AtomicBoolean loadingStarted = new AtomicBoolean(false);
    // Last state asked for by enableLoading; guarded by loadingStarted.
    private boolean loadingEnabled = false;

    private OemFiveAd(Context context, OemFiveAdConfig config) {
        services = new AdServices(context, config, this);
        context.registerReceiver(services.connectivityReceiver, services.connectivityFilter);
    }

    /**
     * Later calls keep the first configuration.
     */
    public static synchronized void initialize(Context context, OemFiveAdConfig config) {
        if (singleton == null) {
            singleton = new OemFiveAd(context.getApplicationContext(), config);
        }
    }

    public static synchronized OemFiveAd getSingleton() {
        return singleton;
    }

    /**
     * The first enable loads the stored cache on a worker thread, starts the resource
     * download and asks the server for ads. Disabling stops the download.
     */
    public void enableLoading(boolean enable) {
        synchronized (loadingStarted) {
            loadingEnabled = enable;
        }
        if (!enable) {
            services.adLoader.stop();
        } else if (loadingStarted.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    services.eventListener.onLoaded();
                    synchronized (loadingStarted) {
                        if (loadingEnabled) {
                            services.adLoader.start();
                        }
                    }
                    services.eventListener.onClosed();
                }
            }).start();
        } else {
            services.adLoader.start();
        }
    }

    /**
     * The user's own choice wins; without one, the media config decides, and sound is on while
     * neither is known.
     */
    final boolean isSoundEnabled() {
        final SoundSettings user = services.adCache.getConfig();
        if (user != null && user.soundEnabled != Ad.EnableState.UNSPECIFIED) {
            return user.soundEnabled == Ad.EnableState.ENABLED;
        }
        final MediaConfig media = services.mediaConfig.get();
        return media == null || media.soundEnabled;
    }

    final void setPendingAction(@Nullable Runnable action) {
        pendingAction = action;
    }

    /**
     * A key and value describing the app's user, sent with the media's user attributes.
     */
    public static class MediaUserAttribute {
        public final String key;
        public final String value;

        public MediaUserAttribute(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
