/*
 * Static helpers that report each page view or event to both Puree, via IQonLog, and Flurry, and
 * write a debug log line; names get a pv: or event: prefix, and the shorter overloads pass null
 * for userId and custom.
 */
package jp.daldalor.iqon.logs;

import android.util.Log;

import com.cookpad.puree.Puree;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public final class Logger {

	private Logger() {}

    public static void publishPv(String name) {
        publishPv(name, null);
    }

    public static void publishPv(String name, String userId) {
        publishPv(name, userId, null);
    }

    public static void publishPv(String name, String userId, HashMap<String, String> custom) {
        // IQonLog converts custom to JSON in its constructor, so the Puree record is built before
        // user_id is added and never contains it.
        Puree.send(new IQonLog("pv:" + name, userId, custom));
        if (userId != null) {
            // When userId is set, the caller's map is changed in place and still holds user_id
            // after the call; a null map is replaced by a new one.
            if (custom == null) custom = new HashMap<>();
            custom.put("user_id", userId);
        }
        FlurryAgent.logEvent("pv:" + name, custom);
        Log.d("iQON_LOG_PUBLISH_PV", name);
    }

    public static void publishEvent(String name) {
        publishEvent(name, null);
    }

    public static void publishEvent(String name, String userId) {
        publishEvent(name, userId, null);
    }

    public static void publishEvent(String name, String userId, HashMap<String, String> custom) {
        Puree.send(new IQonLog("event:" + name, userId, custom));
        if (userId != null) {
            if (custom == null) custom = new HashMap<>();
            custom.put("user_id", userId);
        }
        // Same order as publishPv: Puree gets custom without user_id, and Flurry gets it with
        // user_id.
        FlurryAgent.logEvent("event:" + name, custom);
        Log.d("iQON_LOG_PUBLISH_EVENT", name);
    }
}
