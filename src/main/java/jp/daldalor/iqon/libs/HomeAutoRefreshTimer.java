package jp.daldalor.iqon.libs;

import android.os.SystemClock;

/**
 * Tells a home tab to reload itself when it is checked again after a long pause. The first check
 * only starts the clock; a check more than AUTO_REFRESH_INTERVAL after the last reload refreshes
 * and starts it again.
 */
public class HomeAutoRefreshTimer {

    public interface OnAutoRefreshListener {
        void onAutoRefresh();
    }

    /**
     * 30 minutes, in ms.
     */
    private static final long AUTO_REFRESH_INTERVAL = 30 * 60 * 1000;

    private OnAutoRefreshListener listener;
    private long lastRefreshTime;

    public HomeAutoRefreshTimer(OnAutoRefreshListener listener) {
        this.listener = listener;
    }

    public void checkAutoRefresh() {
        long now = SystemClock.elapsedRealtime();
        if (lastRefreshTime == 0) {
            lastRefreshTime = now;
        } else if (now - lastRefreshTime > AUTO_REFRESH_INTERVAL) {
            lastRefreshTime = now;
            listener.onAutoRefresh();
        }
    }
}
