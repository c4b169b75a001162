/*
 * Runs one background worker that takes ads from an AdCache, gets each ad's own resources and then
 * its shared ones, and stores them through AdFileStorage. start() and stop() act on the worker
 * thread under one lock, so there is at most one live thread, and stop() only interrupts it. Each
 * resource is either handled from storage, when storage reports it present, or downloaded through
 * AdLookup and saved. After a pass the ad is registered back in the cache, or put back at the head
 * of the queue when the thread was interrupted.
 */
package com.elvovia.oemad;

import java.net.HttpURLConnection;

final class AdLoaderImpl  implements AdLoader {
  private static final String TAG = AdLoader.class.toString();

  private final AdFileStorage fileStorage;
  private final AdCache queue;
  private final AdLookup httpClient;

  private final Object lock = new Object();
  /**
   * Current worker thread, replaced by start() once the previous one has died; it is read and
   * written only under lock.
   */
  private Thread thread = null;

  public AdLoaderImpl(AdFileStorage fileStorage, AdCache queue, AdLookup httpClient) {
    this.fileStorage = fileStorage;
    this.queue = queue;
    this.httpClient = httpClient;
  }

  @Override
  public final void start() {
    synchronized (lock) {
      // A dead thread cannot be restarted, so a new one is made; a live one is left alone, so
      // repeated calls start nothing extra.
      if (this.thread == null || !this.thread.isAlive()) {
        this.thread = new Thread(new QueueWorker());
        this.thread.start();
      }
    }
  }

  @Override
  public final void stop() {
    synchronized (lock) {
      if (this.thread != null && this.thread.isAlive()) {
        // Interruption is the only stop signal: the worker ends when take() throws or when it sees
        // the flag after a pass.
        this.thread.interrupt();
      }
    }
  }

  private final class QueueWorker implements Runnable {
    @Override
    public final void run() {
      while(true) {
        Ad ad = null;
        try {
          ad = queue.take();
          // Fetch every resource not yet fetched, stopping at the first failure.
          boolean isSuccess = true;
          for (Ad.NonSharedResource resource : ad.getResources()) {
            // Resources stored in an earlier pass are skipped, so a requeued ad resumes where it
            // stopped.
            if (resource.isTotal) continue;
            VoidResult ret;
            if (fileStorage.isMediaCached(ad, resource)) {
              ret = fileStorage.cacheMediaFile(ad, resource);
            } else {
              AdResult<byte[]> data = download(resource.url);
              if (!data.success) {
                ret = VoidResult.failure(data.errorCode);
              } else {
                AdResult<?> fileStat = fileStorage.saveMediaFile(
                        ad,
                        resource,
                        data.value
                );
                if (!fileStat.success) {
                  ret = VoidResult.failure(fileStat.errorCode);
                } else {
                  resource.isTotal = true;
                  ret = VoidResult.success();
                }
              }
            }
            if (!ret.success) {
              isSuccess = false;
              break;
            }
          }
          // Shared resources are tried only when every own resource succeeded.
          if (isSuccess) {
            for (Ad.SharedResource resource : ad.getSharedResources()) {
              if (resource.isTotal) continue;
              VoidResult ret;
              if (fileStorage.isResourceCached(resource)) {
                ret = fileStorage.cacheResource(resource);
              } else {
                AdResult<byte[]> data = download(resource.url);
                if (!data.success) {
                  ret = VoidResult.failure(data.errorCode);
                } else {
                  AdResult<?> fileStat =
                          fileStorage.saveResource(resource, data.value);
                  if (!fileStat.success) {
                    ret = VoidResult.failure(fileStat.errorCode);
                  } else {
                    resource.isTotal = true;
                    ret = VoidResult.success();
                  }
                }
              }
              if (!ret.success) {
                isSuccess = false;
                break;
              }
            }
          }
          // When the ad is not cache-deletable and the thread was not interrupted, the ad is
          // dropped and the loop takes the next one.
          if (ad.isCacheDeletable()) {
            queue.register(ad);
          } else {
            if (Thread.currentThread().isInterrupted()) {
              queue.requeueFirst(ad);
              return;
            }
          }
        } catch (InterruptedException exception) {
          // ad is still null when take() itself was interrupted, so nothing is requeued in that
          // case.
          if (ad != null) {
            if (!ad.isCacheDeletable()) {
              queue.requeueFirst(ad);
            }
          }
          return;
        }
      }
    }
  }

  private AdResult<byte[]> download(final String url) {
    final AdResource data = this.httpClient.fetch(url);
    if (!data.inline) {
      return AdResult.failure(OemFiveAdListener.ErrorCode.NETWORK_ERROR);
    }
    if (data.status != HttpURLConnection.HTTP_OK) {
      return AdResult.failure(OemFiveAdListener.ErrorCode.INTERNAL_ERROR);
    }
    // The body bytes come first; otherwise the path string is returned as UTF-8 bytes, and with
    // neither the success value is null.
    return AdResult.success(
            data.data != null ? data.data :
                    data.path != null ? data.path.getBytes(Utf8.UTF_8) : null
    );
  }
}
