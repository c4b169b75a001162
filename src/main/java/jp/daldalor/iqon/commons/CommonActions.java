package jp.daldalor.iqon.commons;

import android.app.Activity;
import android.os.StrictMode;

import jp.daldalor.iqon.libs.Util;

/**
 * 各種画面で共通のアクション
 */
public class CommonActions {

    /**
     * Gives the main thread the policy StartActivity sets, for screens that a link or a push opens
     * without StartActivity.
     */
    public static void commonActionAtFirst(Activity activity) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * The clean-up the other screens do by hand in onDestroy.
     */
    public static void commonActionAtDestroy(Activity activity) {
        Util.cleanupViewFromActivity(activity);
        System.gc();
    }
}
