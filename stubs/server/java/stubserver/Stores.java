package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in web API (not part of the app): brands' shops (api.md §5 F): the lists near the user, by
 * prefecture and spot and by id, detail with related shops, the shop's posts, and like / unlike.
 *
 * <p>A store row has its brand, address, prefecture (pref_id, named by the prefectures table),
 * spot (store_spots), division (store_divisions), lat / lng and premium_flag. "Near the user" means
 * in the prefecture of the weather spot the user set (push_weather_spot, a mets code of the spots
 * table), nearest first. Relation store_like [user, store]; store_contents rows are the posts.
 */
final class Stores implements Family {

    @Override
    public void routes(final Router router) {
        router.add("GET", "/store", call -> {
            if (call.param("store_id") != null) {
                return Call.results(views(call.store, call.store.byIds("stores", "store_id",
                        Arrays.asList(call.param("store_id").split(",")))));
            }
            final List<JsonObject> stores = new ArrayList<JsonObject>();
            for (final JsonObject store : call.store.table("stores")) {
                if (is(call, store, "brand_id") && is(call, store, "pref_id") && is(call, store, "spot_id")
                        && is(call, store, "premium_flag")) {
                    stores.add(store);
                }
            }
            String area = null;
            if (call.param("user_id") != null) {
                final JsonObject user = Users.find(call, call.param("user_id"));
                final JsonObject spot = call.store.find("spots", "mets", Store.text(user, "push_weather_spot"));
                area = spot == null ? "" : Store.text(spot, "mets");
                if (spot != null) {
                    stores.removeIf(store -> !Store.text(spot, "prefecture_id").equals(Store.text(store, "pref_id")));
                    Collections.sort(stores, Comparator.comparingDouble(store -> distance(spot, store)));
                }
            }
            final JsonObject body = call.page(views(call.store, stores), 20);
            body.getAsJsonObject("info").addProperty("push_weather_spot", area);
            final JsonObject spot = call.store.find("store_spots", "spot_id", call.param("spot_id"));
            body.getAsJsonObject("info").addProperty("spot", spot == null ? null : Store.text(spot, "spot_name"));
            return body;
        });
        router.add("GET", "/store/pref", call -> {
            final Map<String, Map<String, List<JsonObject>>> divisions = new LinkedHashMap<String, Map<String, List<JsonObject>>>();
            for (final JsonObject store : sorted(call.store.where("stores", "brand_id", call.param("brand_id")), "division_id")) {
                final String division = Store.text(store, "division_id");
                divisions.putIfAbsent(division, new LinkedHashMap<String, List<JsonObject>>());
                divisions.get(division).putIfAbsent(Store.text(store, "pref_id"), new ArrayList<JsonObject>());
                divisions.get(division).get(Store.text(store, "pref_id")).add(store);
            }
            final List<JsonObject> rows = new ArrayList<JsonObject>();
            for (final Map.Entry<String, Map<String, List<JsonObject>>> division : divisions.entrySet()) {
                final JsonObject row = new JsonObject();
                row.add("division_name", call.store.find("store_divisions", "division_id", division.getKey()).get("division_name"));
                final JsonArray prefs = new JsonArray();
                for (final Map.Entry<String, List<JsonObject>> pref : division.getValue().entrySet()) {
                    final JsonObject entry = group(pref.getValue());
                    entry.addProperty("pref_id", pref.getKey());
                    entry.addProperty("pref_name", prefectureName(call.store, pref.getKey()));
                    prefs.add(entry);
                }
                row.add("prefs", prefs);
                rows.add(row);
            }
            return Call.results(rows);
        });
        router.add("GET", "/store/spot", call -> {
            final Map<String, List<JsonObject>> spots = new LinkedHashMap<String, List<JsonObject>>();
            for (final JsonObject store : sorted(call.store.where("stores", "brand_id", call.param("brand_id")), "spot_id")) {
                if (Store.text(store, "pref_id").equals(call.param("pref_id"))) {
                    spots.putIfAbsent(Store.text(store, "spot_id"), new ArrayList<JsonObject>());
                    spots.get(Store.text(store, "spot_id")).add(store);
                }
            }
            final List<JsonObject> rows = new ArrayList<JsonObject>();
            for (final Map.Entry<String, List<JsonObject>> spot : spots.entrySet()) {
                final JsonObject row = group(spot.getValue());
                row.addProperty("spot_id", spot.getKey());
                row.add("spot_name", call.store.find("store_spots", "spot_id", spot.getKey()).get("spot_name"));
                rows.add(row);
            }
            final JsonObject body = Call.results(rows);
            body.getAsJsonObject("info").addProperty("prefecture", prefectureName(call.store, call.param("pref_id")));
            return body;
        });
        router.add("GET", "/store/{stid}/sns", call -> {
            final Map<String, List<JsonObject>> byType = new LinkedHashMap<String, List<JsonObject>>();
            for (final JsonObject post : call.store.where("store_contents", "store_id", Store.text(find(call, call.arg(0)), "store_id"))) {
                byType.putIfAbsent(Store.text(post, "type"), new ArrayList<JsonObject>());
                byType.get(Store.text(post, "type")).add(0, post);
            }
            final List<JsonObject> rows = new ArrayList<JsonObject>();
            for (final Map.Entry<String, List<JsonObject>> type : byType.entrySet()) {
                final JsonObject row = new JsonObject();
                row.addProperty("type", type.getKey());
                row.addProperty("count", type.getValue().size());
                row.add("latest_update_time", type.getValue().get(0).get("time"));
                final JsonArray data = new JsonArray();
                for (final JsonObject post : type.getValue()) {
                    final JsonObject entry = new JsonObject();
                    for (final String key : new String[] {"title", "body", "time", "url"}) {
                        entry.add(key, post.get(key));
                    }
                    final JsonObject image = new JsonObject();
                    image.add("org_image", post.get("image"));
                    final JsonArray images = new JsonArray();
                    images.add(image);
                    entry.add("images", images);
                    data.add(entry);
                }
                row.add("data", data);
                rows.add(row);
            }
            return Call.results(rows);
        });
        router.add("GET", "/store/{stid}", call -> {
            final JsonObject store = find(call, call.arg(0));
            final JsonObject view = view(call.store, store);
            final String storeId = Store.text(store, "store_id");
            final JsonObject latlng = new JsonObject();
            latlng.add("lat", store.get("lat"));
            latlng.add("lng", store.get("lng"));
            view.add("latlng", latlng);
            final List<String> likers = call.store.relation("store_like").leftsOf(storeId);
            view.addProperty("favorite_count", likers.size());
            view.addProperty("is_like", call.param("like_user_id") != null && likers.contains(call.param("like_user_id")) ? 1 : 0);
            if ("1".equals(call.param("with_related_store"))) {
                final JsonArray sameSpot = new JsonArray();
                final JsonArray similar = new JsonArray();
                for (final JsonObject other : call.store.table("stores")) {
                    if (other != store && Store.text(other, "spot_id").equals(Store.text(store, "spot_id"))) {
                        sameSpot.add(view(call.store, other));
                    } else if (other != store && Store.text(other, "brand_id").equals(Store.text(store, "brand_id"))) {
                        similar.add(view(call.store, other));
                    }
                }
                view.add("same_spot_stores", sameSpot);
                view.add("similar_stores", similar);
            }
            return Call.results(view);
        });
        router.add("GET", "/v2/user/{uid}/store/favorite", call -> {
            final JsonObject user = Users.find(call, call.arg(0));
            final List<String> ids = call.store.relation("store_like").rightsOf(Store.text(user, "user_id"));
            return call.page(views(call.store, call.store.byIds("stores", "store_id", ids)), 20);
        });
        router.add("POST", "/api/v2/store/{stid}/favorite(/delete)?", call -> {
            final JsonObject me = call.requireUser(call.param("user_id"));
            final String storeId = Store.text(find(call, call.arg(0)), "store_id");
            if (call.path.endsWith("/delete")) {
                call.store.relation("store_like").remove(Store.text(me, "user_id"), storeId);
            } else {
                call.store.relation("store_like").add(Store.text(me, "user_id"), storeId);
            }
            return new JsonObject();
        });
    }

    private static JsonObject find(final Call call, final String storeId) {
        final JsonObject store = call.store.find("stores", "store_id", storeId);
        if (store == null) {
            throw Call.error(404, "店舗が見つかりません");
        }
        return store;
    }

    /** Whether the store has the value the parameter of that name asks for (none asked: yes). */
    private static boolean is(final Call call, final JsonObject store, final String key) {
        return call.param(key) == null || call.param(key).equals(Store.text(store, key));
    }

    private static List<JsonObject> sorted(final List<JsonObject> stores, final String key) {
        final List<JsonObject> sorted = new ArrayList<JsonObject>(stores);
        Collections.sort(sorted, Comparator.comparingInt(store -> Store.number(store, key)));
        return sorted;
    }

    /** {count, store_id}: the number of stores, and the store when it is the only one (the app opens it straight). */
    private static JsonObject group(final List<JsonObject> stores) {
        final JsonObject group = new JsonObject();
        group.addProperty("count", String.valueOf(stores.size()));
        if (stores.size() == 1) {
            group.add("store_id", stores.get(0).get("store_id"));
        }
        return group;
    }

    private static String prefectureName(final Store store, final String prefId) {
        final JsonObject prefecture = store.find("prefectures", "prefecture_id", prefId);
        return prefecture == null ? null : Store.text(prefecture, "name");
    }

    private static double distance(final JsonObject spot, final JsonObject store) {
        return Math.hypot(spot.get("latitude").getAsDouble() - store.get("lat").getAsDouble(),
                spot.get("longitude").getAsDouble() - store.get("lng").getAsDouble());
    }

    private static List<JsonObject> views(final Store store, final List<JsonObject> stores) {
        final List<JsonObject> views = new ArrayList<JsonObject>();
        for (final JsonObject row : stores) {
            views.add(view(store, row));
        }
        return views;
    }

    /** A store as StoreList reads it: the row with its brand's name. */
    private static JsonObject view(final Store store, final JsonObject row) {
        final JsonObject view = row.deepCopy();
        final JsonObject brand = store.find("brands", "brand_id", Store.text(row, "brand_id"));
        view.add("brand_name", brand == null ? null : brand.get("brand_name"));
        return view;
    }
}
