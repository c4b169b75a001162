package jp.daldalor.iqon;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the paused main looper until a condition holds: answers from the stand-in server arrive on
 * other threads and are handed to the main looper.
 */
public final class MainLooper {

    private MainLooper() {
    }

    public static void runUntil(final BooleanSupplier condition) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the condition did not come true in time");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the AsyncTasks executed so far have ended: they run one after another. */
    public static void awaitAsyncTasks() throws InterruptedException {
        final boolean[] ended = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                ended[0] = true;
            }
        }.execute();
        runUntil(() -> ended[0]);
    }
}
