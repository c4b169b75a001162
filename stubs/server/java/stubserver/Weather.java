package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in web API (not part of the app): weather areas (api.md §5 L): prefectures, their spots, and
 * the spot nearest a position, which becomes the user's weather spot when asked.
 */
final class Weather implements Family {
    @Override
    public void routes(final Router router) {
        router.add("GET", "/weather/prefectures", call -> Call.results(call.store.table("prefectures")));
        router.add("GET", "/weather/spots", call -> {
            final List<JsonObject> spots = call.store.where("spots", "prefecture_id", call.param("prefecture_id"));
            if (spots.isEmpty()) {
                throw Call.error(404, "地域が見つかりません");
            }
            return Call.results(spots);
        });
        router.add("GET", "/weather/nearby", call -> {
            final double latitude;
            final double longitude;
            try {
                latitude = Double.parseDouble(call.param("latitude"));
                longitude = Double.parseDouble(call.param("longitude"));
            } catch (NullPointerException | NumberFormatException e) {
                throw Call.error(400, "位置情報が正しくありません");
            }
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (final JsonObject spot : call.store.table("spots")) {
                final double dLat = spot.get("latitude").getAsDouble() - latitude;
                final double dLng = spot.get("longitude").getAsDouble() - longitude;
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    nearest = spot;
                }
            }
            final JsonObject user = call.store.find("users", "user_id", call.param("user_id"));
            if ("1".equals(call.param("update_weather_spot")) && user != null && nearest != null) {
                setSpot(user, nearest);
            }
            final List<JsonObject> found = new ArrayList<JsonObject>();
            if (nearest != null) {
                found.add(nearest);
            }
            return Call.results(found);
        });
    }

    /** Makes the spot the user's weather spot (push_weather_spot is its mets code). */
    static void setSpot(final JsonObject user, final JsonObject spot) {
        user.addProperty("push_weather_spot", spot.get("mets").getAsInt());
        user.addProperty("push_weather_spot_name", Store.text(spot, "name"));
    }
}
