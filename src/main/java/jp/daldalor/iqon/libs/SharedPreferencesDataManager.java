package jp.daldalor.iqon.libs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's preferences file of the given name.
 */
public class SharedPreferencesDataManager {

    private SharedPreferences sharedPreferences;

    public SharedPreferencesDataManager(Context context, String name) {
        this.sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * null when nothing is saved under key.
     */
    public String fetchData(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void saveData(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void deleteData(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
