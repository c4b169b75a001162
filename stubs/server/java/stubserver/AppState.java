package stubserver;

/**
 * Stand-in web API (not part of the app): the app-state file StartActivity and MaintenanceActivity
 * read (api.md §5 P): maintenance, update and emergency flags as the data file's app_state says.
 * A POST with maintenance=true|false (tests only; the app never sends it) turns maintenance on or off.
 */
final class AppState implements Family {
    @Override
    public void routes(final Router router) {
        router.add("GET", "/static/app/android-app-state\\.json", call -> call.store.object("app_state"));
        router.add("POST", "/static/app/android-app-state\\.json", call -> {
            call.store.object("app_state").getAsJsonObject("maintenance").addProperty("state", Boolean.parseBoolean(call.param("maintenance")));
            return call.store.object("app_state");
        });
    }
}
