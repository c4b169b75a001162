// Stand-in for the LINE SDK 3.x (jp.line.android.sdk): a sign-in service that can't run here.
package jp.line.android.sdk.login;

import java.util.ArrayList;
import java.util.List;

/**
 * A sign-in in progress; its listeners hear once it ends.
 */
public class LineLoginFuture {

    public enum Progress {
        STARTED, SUCCESS, CANCELED
    }

    private final List<LineLoginFutureListener> listeners = new ArrayList<>();
    private Progress progress = Progress.STARTED;

    LineLoginFuture() {
    }

    public Progress getProgress() {
        return this.progress;
    }

    /**
     * A listener added after the end hears at once.
     */
    public void addFutureListener(final LineLoginFutureListener listener) {
        if (this.progress == Progress.STARTED) {
            this.listeners.add(listener);
        } else {
            listener.loginComplete(this);
        }
    }

    void complete(final Progress progress) {
        this.progress = progress;
        for (final LineLoginFutureListener listener : this.listeners) {
            listener.loginComplete(this);
        }
        this.listeners.clear();
    }
}
