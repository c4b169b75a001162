package com.elvovia.oemad;

/**
 * A pool of worker threads that run posted tasks.
 */
interface WorkerPool {
    void start();

    // Wakes every worker thread.
    void wakeAll();
    // Wakes the calling worker thread.
    void wakeCurrent();
    // Makes the calling worker thread wait until woken or timed out.
    void waitCurrent() throws InterruptedException;

    /**
     * postFirst runs ahead of tasks already queued, and postLast runs after them.
     */
    void postFirst(Runnable runnable);
    void postLast(Runnable runnable);
}
