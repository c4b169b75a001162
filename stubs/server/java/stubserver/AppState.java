package stubserver;

import com.google.gson.JsonObject;

/**
 * Stand-in web API (not part of the app): the app-state file StartActivity and MaintenanceActivity
 * read (api.md §5 P): maintenance, update and emergency flags as the data file's app_state says.
 * A POST (tests only; the app never sends it) turns maintenance on or off (maintenance=true|false),
 * sets the latest version (latest=N) or the emergency notice (emg=true|false, emg_title, emg_message).
 */
final class AppState implements Family {
    @Override
    public void routes(final Router router) {
        router.add("GET", "/static/app/android-app-state\\.json", call -> call.store.object("app_state"));
        router.add("POST", "/static/app/android-app-state\\.json", call -> {
            final JsonObject state = call.store.object("app_state");
            if (call.param("maintenance") != null) {
                state.getAsJsonObject("maintenance").addProperty("state", Boolean.parseBoolean(call.param("maintenance")));
            }
            if (call.param("latest") != null) {
                state.getAsJsonObject("version").addProperty("latest", call.intParam("latest", 0));
            }
            if (call.param("emg") != null) {
                state.getAsJsonObject("emg").addProperty("state", Boolean.parseBoolean(call.param("emg")));
                state.getAsJsonObject("emg").addProperty("title", String.valueOf(call.param("emg_title")));
                state.getAsJsonObject("emg").addProperty("message", String.valueOf(call.param("emg_message")));
            }
            return state;
        });
    }
}
