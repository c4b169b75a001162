/*
 * Reads a remote app-state JSON document and turns it into maintenance, version-update and
 * emergency notice objects. fetchState must run before check; otherwise check returns an AppState
 * whose parts are all null. The version check compares the server's latest version code with a
 * code stored in SharedPreferences. That stored code is refreshed on first run and after an app
 * upgrade. The result objects are Serializable, down to the nested parts.
 */
package jp.daldalor.iqon.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.Serializable;

import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStateChecker {

    private Context context;
    /**
     * Stays null until fetchState parses a response; a parse failure leaves the earlier value in
     * place.
     */
    private JSONObject responseJSON = null;

    public AppStateChecker(Context context) {
        this.context = context;
    }

    public AppState check() {
        AppState appState = new AppState();
        if (responseJSON != null) {
            Maintenance maintenance = new Maintenance();
            Version version = new Version();
            Emg emg = new Emg();

            JSONObject maintenanceJSON = responseJSON.optJSONObject("maintenance");
            // Without a maintenance object, version and emg are not read at all, and all three
            // parts keep their defaults.
            if (maintenanceJSON != null) {
                boolean state = maintenanceJSON.optBoolean("state");
                maintenance.setState(state);
                // During maintenance only the message is read; the version and emergency data are
                // skipped.
                if (state) {
                    maintenance.setMessage(maintenanceJSON.optString("message"));
                } else {
                    JSONObject versionJSON = responseJSON.optJSONObject("version");
                    if (versionJSON != null) {
                        // optInt gives 0 for a missing latest key, and checkVersion then returns
                        // false.
                        version.setUpdate(checkVersion(versionJSON.optInt("latest")));
                        version.setMessage(versionJSON.optString("message"));
                    }

                    JSONObject emgJSON = responseJSON.optJSONObject("emg");
                    if (emgJSON != null) {
                        emg.setState(emgJSON.optBoolean("state"));
                        // optString returns an empty string for a missing key, so title and
                        // message are not null once the emg object exists.
                        emg.setTitle(emgJSON.optString("title"));
                        emg.setMessage(emgJSON.optString("message"));
                    }
                }
            }
            appState.setObjects(maintenance, version, emg);

        }
        return appState;
    }

    public void fetchState() {
        ApiRequest apiRequest = new ApiRequest("static-assets.example");
        apiRequest.setPath("/static/app/android-app-state.json");
        apiRequest.execute();
        // The raw response is read right after execute, so this relies on execute having finished
        // the request.
        String response = apiRequest.getRawResponse();
        try {
            responseJSON = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On first run or after an upgrade (stored code 0 or lower than the installed code), it stores
     * the installed code, resets is_shown_update to false and returns false. Otherwise it returns
     * true only if targetVersion is above the stored code. Example: stored 40, installed 40,
     * latest 42 gives true. After upgrading to 42, the stored 40 is replaced and the result is
     * false. A package lookup failure gives false.
     */
    public boolean checkVersion(int targetVersion) {
        boolean result = false;
        try {
            // version check
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int currentVersionCode = packageInfo.versionCode;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int lastVersionCode = preferences.getInt("update_version", 0);

            if (lastVersionCode == 0 || lastVersionCode < currentVersionCode) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("update_version", currentVersionCode);
                editor.putBoolean("is_shown_update", false);
                // commit writes synchronously, so the stored code is in place before this method
                // returns.
                editor.commit();
            } else {
                if (targetVersion > lastVersionCode) {
                    result = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class AppState implements Serializable {
        private Maintenance maintenance;
        private Version version;
        private Emg emg;

        public void setObjects(Maintenance maintenance, Version version, Emg emg) {
            this.maintenance = maintenance;
            this.version = version;
            this.emg = emg;
        }

        /**
         * The null checks make this false when check ran before fetchState.
         */
        public boolean isUpdate() {
            return version != null && version.isUpdate();
        }

        /**
         * Dereferences version without a null check; call it only after isUpdate returned true.
         */
        public String getUpdateMessage() {
            return version.getMessage();
        }

        public boolean isMaintenance() {
            return maintenance != null && maintenance.isState();
        }

        /**
         * Call only after isMaintenance returned true, for the same reason.
         */
        public String getMaintenanceMessage() {
            return maintenance.getMessage();
        }

        public boolean isEmg() {
            // All four conditions are needed before an emergency notice counts as active.
            return emg != null && emg.isState() && emg.getTitle() != null && emg.getMessage() != null;
        }

        public Emg getEmg() {
            return emg;
        }

        /**
         * 更新通知を表示済みとしてSharedPreferenceに保存する
         * @param context Context
         */
        public void saveInstalled(Context context) {
            // checkVersion sets this flag back to false on first run and after each upgrade.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("is_shown_update", true);
            editor.commit();
        }
    }

    public static class Maintenance implements Serializable {
        private boolean state = false;
        private String message = null;

        public void setState(boolean state) {
            this.state = state;
        }

        public boolean isState() {
            return state;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class Version implements Serializable {
        private boolean update = false;
        private String message = null;

        public boolean isUpdate() {
            return update;
        }

        public String getMessage() {
            return message;
        }

        public void setUpdate(boolean update) {
            this.update = update;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public static class Emg implements Serializable {
        private boolean state = false;
        private String title;
        private String message;

        public void setState(boolean state) {
            this.state = state;
        }

        public boolean isState() {
            return state;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

}
