/*
 * Keeps two ad collections: a map of registered ads by ID, from which findAd picks an ad to show,
 * and a deque of ads waiting for download that take drains one at a time. enqueue and requeueFirst
 * feed the deque and wake a thread blocked in take, and take records the ad it hands out in
 * current so that removeAd and getAdIds still see it. findAd filters registered ads through the
 * validator and picks one at random, weighted by the slot's stored scores. When locks nest, the
 * order is lock, then adsById, then pendingQueue.
 */
package com.elvovia.oemad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

final class AdCacheImpl implements AdCache {
    private static final String TAG = AdCache.class.toString();

    // Registered ads by ID.
    private final Map<CcId, Ad> adsById = new HashMap<>();
    // Ads waiting to be downloaded.
    private final Deque<Ad> pendingQueue = new LinkedList<>();

    // Protected by pendingQueue. Ad last taken from the queue.
    @Nullable private Ad current = null;

    // Serializes ad selection in findAd.
    private final Object lock = new Object();

    private final AdFileStorage fileStorage;
    private final AdValidator validator;
    private final WorkerPool executor;
    /**
     * Both references are shared with the caller and read on every use, so a value swapped
     * elsewhere is seen by the next findAd or getConfig.
     */
    private final AtomicReference<MediaConfig> mediaConfigRef;
    private final AtomicReference<SoundSettings> configRef;
    private final AdStorage store;
    private final Random random;

    public AdCacheImpl(
            AdFileStorage fileStorage,
            AdValidator validator,
            WorkerPool executor,
            AtomicReference<MediaConfig> mediaConfigRef,
            AtomicReference<SoundSettings> configRef,
            AdStorage store,
            Random random) {
        this.fileStorage = fileStorage;
        this.validator = validator;
        this.executor = executor;
        this.mediaConfigRef = mediaConfigRef;
        this.configRef = configRef;
        this.store = store;
        this.random = random;
    }

    @Override public final void requeueFirst(Ad ad) {
        synchronized (pendingQueue) {
            pendingQueue.addFirst(ad);
            // Putting the in-flight ad back clears current, so the ad is then tracked only through
            // the queue; notify wakes one thread waiting in take.
            if (current == ad) {
                current = null;
            }
            pendingQueue.notify();
        }
    }

    @Override public final void enqueue(Ad ad) {
        synchronized (pendingQueue) {
            pendingQueue.addLast(ad);
            // Same handling as requeueFirst, except that the ad goes to the back of the queue.
            if (current == ad) {
                current = null;
            }
            pendingQueue.notify();
        }
    }

    @Override public final void register(Ad ad) {
        synchronized (adsById) {
            adsById.put(ad.ccId, ad);
        }
    }

    @Override public final Ad take() throws InterruptedException {
        // This loops because wait can return with no ad available, through a spurious wakeup or
        // because another taker polled first. Polling an empty queue also sets current to null
        // while the thread waits.
        while (true) {
            synchronized (pendingQueue) {
                current = pendingQueue.pollFirst();

                if (current != null) {
                    return current;
                }

                pendingQueue.wait();
            }
        }
    }

    @Override public final void pinAd(CcId ccId) {
        // Pins the ad with a timestamp far in the future (2100-01-01 UTC).
        final long pinnedMillis = 4102444800000L;
        store.setTimestamp(ccId, pinnedMillis);
    }

    @Override public final void removeAd(CcId ccId) {
        // Every matching ad (registered, queued or in flight) is flagged and collected. Queued
        // entries stay in the deque and are only flagged, and their files are deleted after both
        // locks are released.
        final Set<Ad> deleting = new HashSet<>();

        synchronized (adsById) {
            Ad a = adsById.remove(ccId);
            if (a != null) {
                a.deletedByCachedAdOperation = true;
                deleting.add(a);
            }
        }

        synchronized (pendingQueue) {
            for (Ad a : pendingQueue) {
                if (a.ccId.equals(ccId)) {
                    a.deletedByCachedAdOperation = true;
                    deleting.add(a);
                }
            }
            if (current != null && current.ccId.equals(ccId)) {
                current.deletedByCachedAdOperation = true;
                deleting.add(current);
            }
        }

        for (Ad a : deleting) {
            fileStorage.deleteAd(a);
        }
    }

    @NonNull @Override public final Either<OemFiveAdListener.ErrorCode, Ad> findAd(OemFiveAdFormat format, String slotId) {
        final MediaConfig mediaConfig = mediaConfigRef.get();

        // "first check" of showability.
        final OemFiveAdListener.ErrorCode suppressionErr = validator.getSuppressionError(slotId, format, mediaConfig);
        // A suppression error ends the lookup before any ad is examined or the selection lock is
        // taken.
        if (suppressionErr != null) {
            return Either.left(suppressionErr);
        }

        final List<Ad> S = new ArrayList<>();
        synchronized (lock) {
            final Map<CcId, Integer> probabilityMaybe = store.getScores(slotId);
            synchronized (adsById) {
                int[] N = new int[this.adsById.size()];
                int W = 0;
                int n_S = 0;
                for (final Ad ad : this.adsById.values()) {
                    final int w;
                    // With no score map, every ad weighs 1. With a map, ads missing from it weigh
                    // 0, and they are skipped along with zero or negative scores.
                    if (probabilityMaybe == null) {
                        w = 1;
                    } else {
                        final Integer re = probabilityMaybe.get(ad.ccId);
                        if (re != null) {
                            w = re;
                        } else {
                            w = 0;
                        }
                    }
                    if (w > 0 && validator.canShowAd(ad, slotId, format)) {
                        // N[i] is the weight total before ad i, so ad i owns the range from N[i]
                        // up to N[i] plus its weight.
                        N[n_S] = W;
                        S.add(ad);
                        W += w;
                        n_S++;
                    }
                }

                if (n_S > 0) {
                    // Example: weights 2, 3 and 1 give N = [0, 2, 5] and W = 6. x = 3 falls in [2,
                    // 5) and picks the second ad, while x = 5 matches no inner range and falls
                    // through to the last ad.
                    int x = this.random.nextInt(W);

                    for (int i = 0; i < n_S - 1; i++) {
                        if (N[i] <= x && x < N[i + 1]) {
                            return Either.right(S.get(i));
                        }
                    }
                    return Either.right(S.get(n_S - 1));
                } else {
                    // Reached when no ads are registered or every one was filtered out.
                    return Either.left(OemFiveAdListener.ErrorCode.NO_CACHED_AD);
                }
            }
        }
    }

    @Override public final Collection<CcId> getAdIds() {
        // A set collapses IDs that appear both registered and queued; the in-flight current ad is
        // added as well.
        final Set<CcId> ids = new HashSet<>();
        synchronized (adsById) {
            ids.addAll(adsById.keySet());
            synchronized (pendingQueue) {
                for (Ad p : pendingQueue) {
                    ids.add(p.ccId);
                }
                if (current != null) {
                    ids.add(current.ccId);
                }
            }
            return ids;
        }
    }

    @Override public final void setConfig(final SoundSettings config) {
        final Runnable setOnDisk = new Runnable() {
            @Override public final void run() { fileStorage.saveUserConfig(config); }
        };

        // The disk write is handed to the executor, while the in-memory value is set at once, so
        // getConfig returns the new settings even before the save runs.
        executor.postFirst(setOnDisk);
        configRef.set(config);
    }

    @Override @Nullable public final SoundSettings getConfig() {
        return configRef.get();
    }
}
