package jp.daldalor.iqon.ad;

import android.util.Log;

/**
 * Debug log of the ad library. Config.setLoggingFlag(false) silences it for the process.
 */
public class Logger {
    public static boolean isEnable = true;

    public static void output(String tag, String message) {
        if (isEnable) {
            Log.d(tag, message);
        }
    }
}
