package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in web API (not part of the app): the analytics log collector (api.md §5 N). POST keeps each
 * record of the "data" array in the analytics table; GET gives them back (newest last) so a test
 * can read what the app sent.
 */
final class Logs implements Family {
    @Override
    public void routes(final Router router) {
        router.add("POST", "/analytics/app", call -> {
            if (call.param("data") == null) {
                throw Call.error(400, "data is required");
            }
            for (final JsonElement record : JsonParser.parseString(call.param("data")).getAsJsonArray()) {
                call.store.table("analytics").add(record.getAsJsonObject());
            }
            return new JsonObject();
        });
        router.add("GET", "/analytics/app", call -> Call.results(call.store.table("analytics")));
    }
}
