// Stand-in for the Puree logging library (com.cookpad.puree): no registry serves it.
package com.cookpad.puree.outputs;

import android.os.Handler;
import android.os.Looper;

import com.cookpad.puree.async.AsyncResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps logs in memory and emits them together, on the main thread, once the flush interval has
 * passed since the first log of a batch arrived. Logs whose emit fails are flushed again later.
 */
public abstract class PureeBufferedOutput extends PureeOutput {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<JsonObject> buffer = new ArrayList<>();
    private boolean flushScheduled;

    public abstract void emit(JsonArray jsonLogs, AsyncResult asyncResult);

    @Override
    synchronized void take(final JsonObject jsonLog) {
        this.buffer.add(jsonLog);
        scheduleFlush();
    }

    private synchronized void scheduleFlush() {
        if (!this.flushScheduled) {
            this.flushScheduled = true;
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            }, this.conf.getFlushIntervalMillis());
        }
    }

    private void flush() {
        final List<JsonObject> sent;
        synchronized (this) {
            this.flushScheduled = false;
            if (this.buffer.isEmpty()) {
                return;
            }
            sent = new ArrayList<>(this.buffer);
            this.buffer.clear();
        }
        final JsonArray jsonLogs = new JsonArray();
        for (final JsonObject jsonLog : sent) {
            jsonLogs.add(jsonLog);
        }
        emit(jsonLogs, new AsyncResult() {
            @Override
            public void success() {
            }

            @Override
            public void fail() {
                synchronized (PureeBufferedOutput.this) {
                    PureeBufferedOutput.this.buffer.addAll(0, sent);
                    scheduleFlush();
                }
            }
        });
    }
}
