/*
 * Runs posted tasks on a fixed number of threads that all take from one shared deque: postFirst
 * puts a task at the head so it runs before queued ones, and postLast puts it at the tail. Each
 * thread also owns a lock object, which waitCurrent and wakeCurrent use to park and wake the
 * calling worker from inside a task, and wakeAll notifies on every such lock.
 */
package com.elvovia.oemad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

class WorkerThreadPool implements WorkerPool {
    private final int threadCount;
    private final List<WorkerThread> threads =
            Collections.synchronizedList(new ArrayList<WorkerThread>());
    private static final String TAG = WorkerThreadPool.class.toString();
    private final BlockingDeque<Runnable> tasks = new LinkedBlockingDeque<>();

    private static final class WorkerThread {
        final Thread thread;
        final Object lock;
        WorkerThread(Thread thread, Object lock) {
            this.thread = thread;
            this.lock = lock;
        }
    }

    WorkerThreadPool(int threadCount) {
        this.threadCount = threadCount;
    }

    @Override
    public final void start() {
        // Each call adds threadCount more threads to the pool.
        for (int i = 0; i < this.threadCount; i++) {
            final Object lock = new Object();
            final Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public final void run() {
                        while(true) {
                            try {
                                // Only takeFirst can throw InterruptedException, which ends the
                                // loop; an unchecked exception from a task also leaves the loop
                                // and ends that thread.
                                Runnable task = tasks.takeFirst();
                                task.run();
                            }
                            catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                });
            thread.start();
            this.threads.add(new WorkerThread(thread, lock));
        }
    }

    @Override
    public final void wakeAll() {
        // Iterating a synchronizedList needs its lock held, and each worker lock is taken only to
        // call notify.
        synchronized (this.threads) {
            for (WorkerThread wt : this.threads) {
                synchronized (wt.lock) {
                    wt.lock.notify();
                }
            }
        }
    }

    @Override
    public final void wakeCurrent() {
        for (WorkerThread wt : snapshotThreads()) {
            if (wt.thread == Thread.currentThread()) {
                synchronized (wt.lock) {
                    wt.lock.notify();
                }
            }
        }
    }

    @Override
    public final void waitCurrent() throws InterruptedException {
        for (WorkerThread wt : snapshotThreads()) {
            /**
             * We do not need to halt a thread other than ourself.
             */
            if (wt.thread == Thread.currentThread()) {
                synchronized (wt.lock) {
                    // wait releases the worker's lock while parked and returns on a notify, a
                    // spurious wakeup or after 60000 ms; on a thread that is not a worker the loop
                    // finds no match and returns at once.
                    wt.lock.wait(60000); // wait at most 60 seconds
                }
            }
        }
    }

    /**
     * Copies under the list lock so callers can iterate and then block on a worker lock without
     * holding the list.
     */
    private List<WorkerThread> snapshotThreads() {
        synchronized (this.threads) {
            return new ArrayList<WorkerThread>(this.threads);
        }
    }

    @Override
    public final void postFirst(Runnable runnable) {
        this.tasks.addFirst(runnable);
    }

    @Override
    public final void postLast(Runnable runnable) {
        this.tasks.addLast(runnable);
    }
}
