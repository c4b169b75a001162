package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in web API (not part of the app): brands (api.md §5 E1–E5): search by name, the lists by
 * initial, detail and the tastes of the first-run brand picker. Liking a brand is part of Users.
 *
 * <p>A brand row holds its names, initial and descriptions; its counts (sets with its items, items,
 * users who like it, stores) are worked out each time. brand_tastes rows name the brands of each
 * taste.
 */
final class Brands implements Family {

    @Override
    public void routes(final Router router) {
        router.add("GET", "/brand", call -> {
            final String keyword = call.param("keyword") == null ? "" : call.param("keyword").toLowerCase();
            final List<JsonObject> brands = new ArrayList<JsonObject>();
            for (final JsonObject brand : withStores(call, "store_exist")) {
                if ((Store.text(brand, "brand_name") + " " + Store.text(brand, "brand_name_ja")).toLowerCase().contains(keyword)) {
                    final JsonObject found = new JsonObject();
                    for (final String key : new String[] {"brand_id", "brand_name", "brand_name_ja", "brand_initial"}) {
                        found.add(key, brand.get(key));
                    }
                    brands.add(found);
                }
            }
            return Call.results(brands);
        });
        router.add("GET", "/brand/initial", call -> {
            final TreeMap<String, JsonArray> byInitial = new TreeMap<String, JsonArray>();
            for (final JsonObject brand : withStores(call, "has_store")) {
                initial(byInitial, brand).add(entry(brand));
            }
            return byInitial(byInitial);
        });
        router.add("GET", "/brand/brand_by_initial", call -> {
            final TreeMap<String, JsonArray> byInitial = new TreeMap<String, JsonArray>();
            for (final JsonObject brand : call.store.table("brands")) {
                final JsonArray entry = entry(brand);
                entry.add(call.store.where("items", "brand_id", Store.text(brand, "brand_id")).size());
                initial(byInitial, brand).add(entry);
            }
            final JsonObject results = byInitial(byInitial);
            final JsonArray first = new JsonArray();
            first.add(results.get("results"));
            results.add("results", first);
            return results;
        });
        router.add("GET", "/brand/taste", call -> {
            final List<JsonObject> tastes = new ArrayList<JsonObject>();
            for (final JsonObject taste : call.store.table("brand_tastes")) {
                final JsonObject view = new JsonObject();
                for (final String key : new String[] {"taste_key", "taste_name", "taste_name_en"}) {
                    view.add(key, taste.get(key));
                }
                final JsonArray brands = new JsonArray();
                for (final JsonElement brandId : taste.getAsJsonArray("brand_ids")) {
                    final JsonObject brand = call.store.find("brands", "brand_id", brandId.getAsString());
                    final JsonObject entry = new JsonObject();
                    entry.add("brand_id", brand.get("brand_id"));
                    entry.add("brand_name", brand.get("brand_name"));
                    entry.add("brand_kana", brand.get("brand_name_ja"));
                    brands.add(entry);
                }
                view.add("brands", brands);
                tastes.add(view);
            }
            return Call.results(tastes);
        });
        router.add("GET", "/brand/{bid}", call -> {
            final JsonObject brand = call.store.find("brands", "brand_id", call.arg(0));
            if (brand == null) {
                throw Call.error(404, "ブランドが見つかりません");
            }
            return Call.results(view(call.store, brand, call.param("like_user_id")));
        });
    }

    /** Every brand, or with the flag parameter set to 1 only those with a store. */
    private static List<JsonObject> withStores(final Call call, final String flag) {
        final List<JsonObject> brands = new ArrayList<JsonObject>();
        for (final JsonObject brand : call.store.table("brands")) {
            if (!"1".equals(call.param(flag)) || !call.store.where("stores", "brand_id", Store.text(brand, "brand_id")).isEmpty()) {
                brands.add(brand);
            }
        }
        return brands;
    }

    private static JsonArray initial(final TreeMap<String, JsonArray> byInitial, final JsonObject brand) {
        final String initial = Store.text(brand, "brand_initial") == null ? "-" : Store.text(brand, "brand_initial");
        if (!byInitial.containsKey(initial)) {
            byInitial.put(initial, new JsonArray());
        }
        return byInitial.get(initial);
    }

    /** [brand_id (number), name, name_ja] as the initial lists write a brand. */
    private static JsonArray entry(final JsonObject brand) {
        final JsonArray entry = new JsonArray();
        entry.add(Store.number(brand, "brand_id"));
        entry.add(Store.text(brand, "brand_name"));
        entry.add(Store.text(brand, "brand_name_ja"));
        return entry;
    }

    /** {results: {initial: [brand, …]}} */
    private static JsonObject byInitial(final TreeMap<String, JsonArray> byInitial) {
        final JsonObject results = new JsonObject();
        for (final String initial : byInitial.keySet()) {
            results.add(initial, byInitial.get(initial));
        }
        final JsonObject body = new JsonObject();
        body.add("results", results);
        return body;
    }

    /** A brand as Brand reads it, with its counts and, for a viewer, is_like. */
    static JsonObject view(final Store store, final JsonObject brand, final String viewerId) {
        final JsonObject view = brand.deepCopy();
        final String brandId = Store.text(brand, "brand_id");
        final List<JsonObject> items = store.where("items", "brand_id", brandId);
        int sets = 0;
        for (final JsonObject set : Sets.published(store)) {
            for (final JsonObject item : store.byIds("items", "item_id", Sets.items(set.getAsJsonArray("layouts")))) {
                if (brandId.equals(Store.text(item, "brand_id"))) {
                    sets++;
                    break;
                }
            }
        }
        final List<String> likers = store.relation("brand_like").leftsOf(brandId);
        view.addProperty("sets_count", sets);
        view.addProperty("item_count", items.size());
        view.addProperty("user_count", likers.size());
        view.addProperty("store_count", store.where("stores", "brand_id", brandId).size());
        view.addProperty("is_like", viewerId != null && likers.contains(viewerId) ? 1 : 0);
        return view;
    }
}
