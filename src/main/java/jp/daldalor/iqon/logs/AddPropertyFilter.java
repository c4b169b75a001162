/*
 * Puree filter that adds app, device, locale and time properties to each log object and returns
 * that same object; Gson's addProperty replaces any key of the same name already in the log.
 */
package jp.daldalor.iqon.logs;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cookpad.puree.PureeFilter;
import com.google.gson.JsonObject;

import java.util.Locale;

public class AddPropertyFilter implements PureeFilter {

    private Context context;

    public AddPropertyFilter(Context context) {
        this.context = context;
    }

    @Override
    public JsonObject apply(JsonObject jsonLog) {
        jsonLog.addProperty("app_ver", "2.28.6");
        // Whole seconds since the epoch: integer division drops the milliseconds, so 1700000000999
        // becomes 1700000000.
        jsonLog.addProperty("at", System.currentTimeMillis() / 1000);
        jsonLog.addProperty("country", Locale.getDefault().getCountry());
        jsonLog.addProperty("language", Locale.getDefault().getLanguage());
        jsonLog.addProperty("model", Build.MODEL);
        jsonLog.addProperty("os_ver", Build.VERSION.RELEASE);
        jsonLog.addProperty("platform", "Android");
        // Uses the context stored at construction, so that context must stay valid for every apply
        // call.
        jsonLog.addProperty("uuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        jsonLog.addProperty("debug_flag", "0");

        return jsonLog;
    }
}
