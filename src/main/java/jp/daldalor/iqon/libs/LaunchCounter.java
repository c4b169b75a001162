/*
 * Counts app launches in the default SharedPreferences and restarts the count from zero whenever
 * the installed versionCode is higher than the one stored with it.
 */
package jp.daldalor.iqon.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class LaunchCounter {

    Context context;
    SharedPreferences sharedPreferences;

    public LaunchCounter(Context context) {

        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int currentVersionCode = packageInfo.versionCode;
            int versionCode = sharedPreferences.getInt("launch_count_version", 0);
            // A stored 0 means no version has been saved yet. For example, stored 12 and installed
            // 13 resets launch_count to 0 and stores 13. If the package info cannot be read, no
            // reset happens.
            if (versionCode == 0 || versionCode < currentVersionCode) {
                init(currentVersionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {

        }

    }

    private void init(int initVersion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("launch_count", 0);
        editor.putInt("launch_count_version", initVersion);
        editor.commit();
    }

    public int getLaunchCount() {
        return sharedPreferences.getInt("launch_count", 0);
    }

    public void increment() {
        // Reads and then writes the same key, and commit writes synchronously before returning.
        int count = getLaunchCount();
        count++;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("launch_count", count);
        editor.commit();
    }

}
