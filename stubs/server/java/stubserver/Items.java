package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in web API (not part of the app): items and their categories (api.md §5 D): the item search
 * with its filters, sorts, facets and result count, the editor's item lists, detail, similar items,
 * rankings, suggestions, liked, friends' and recommended items, and like / unlike.
 *
 * <p>An item row holds what the shop sent (title, brand_id, category_id2, prices, colour, the search
 * options, create_date, a base score); brand name, like count, sets count and is_like are worked
 * out each time. Relation item_like [user, item]. The score an item ranks by is its base score
 * plus ten a like. Items made from an ask's photo (user_photo_flag 1) show only by id.
 */
final class Items implements Family {

    /** The search options of the filter screens, also the keys of a category's search_options. */
    static final List<String> OPTIONS = Arrays.asList("pattern", "material", "design", "sleeve_length",
            "dress_length", "heel");

    /** The filter screens' price bands by id ("1" to "7"): {lowest, highest}, 0 for an open end. */
    private static final int[][] PRICE_BANDS = {{0, 0}, {0, 5000}, {5001, 10000}, {10001, 20000},
            {20001, 30000}, {30001, 40000}, {40001, 50000}, {50001, 0}};

    /** The columns facets count, by the key their counts come back under. */
    private static final Map<String, String> FACETS = new LinkedHashMap<String, String>();

    static {
        FACETS.put("category_tag", "category_tags");
        FACETS.put("brand", "brands");
        FACETS.put("color_new", "color_news");
        FACETS.put("price", "prices");
        for (final String option : OPTIONS) {
            FACETS.put(option, option + "s");
        }
    }

    @Override
    public void routes(final Router router) {
        router.add("GET", "/item", call -> {
            if (call.param("item_id") != null) {
                // the items of a set, in the set's order
                final List<JsonObject> items = call.store.byIds("items", "item_id",
                        Arrays.asList(call.param("item_id").split(",")));
                return call.page(views(call.store, items, call.param("like_user_id")), 100);
            }
            return answer(call, shopItems(call.store), true);
        });
        router.add("GET", "/item/search/suggest", call -> {
            final Set<String> words = new LinkedHashSet<String>();
            final String term = call.param("term") == null ? "" : call.param("term").toLowerCase();
            for (final JsonObject brand : call.store.table("brands")) {
                words.add(Store.text(brand, "brand_name"));
            }
            for (final JsonObject category : call.store.table("categories")) {
                words.add(Store.text(category, "category_name"));
                for (final JsonElement child : category.getAsJsonArray("children")) {
                    words.add(Store.text(child.getAsJsonObject(), "category_name"));
                }
            }
            for (final JsonObject item : shopItems(call.store)) {
                words.add(Store.text(item, "title"));
            }
            final JsonArray results = new JsonArray();
            for (final String word : words) {
                if (results.size() < 10 && !term.isEmpty() && word.toLowerCase().contains(term)) {
                    results.add(word);
                }
            }
            final JsonObject body = Call.results(new ArrayList<JsonObject>());
            body.getAsJsonObject("info").addProperty("total", results.size());
            body.getAsJsonObject("info").addProperty("return_count", results.size());
            body.add("results", results.size() == 0 ? JsonNull.INSTANCE : results);
            return body;
        });
        router.add("GET", "/item/category_top", call -> {
            final List<JsonObject> rows = new ArrayList<JsonObject>();
            final JsonObject category = call.store.find("categories", "category_id1", call.param("category_id1"));
            if (category != null) {
                for (final JsonElement element : category.getAsJsonArray("children")) {
                    final JsonObject row = element.getAsJsonObject().deepCopy();
                    final List<JsonObject> top = ranked(call.store, inCategory(call.store, Store.text(row, "category_id2")));
                    row.add("item_id", top.isEmpty() ? JsonNull.INSTANCE : top.get(0).get("item_id"));
                    rows.add(row);
                }
            }
            return Call.results(rows);
        });
        router.add("GET", "/item/ranking", call -> {
            if ("brand".equals(call.param("mode"))) {
                final List<JsonObject> items = new ArrayList<JsonObject>();
                for (final JsonObject item : shopItems(call.store)) {
                    if (Store.text(item, "brand_id").equals(call.param("brand"))) {
                        items.add(item);
                    }
                }
                return call.page(views(call.store, ranked(call.store, items), call.param("like_user_id")), 20);
            }
            final List<JsonObject> panels = new ArrayList<JsonObject>();
            for (final JsonObject category : call.store.table("categories")) {
                final List<JsonObject> items = ranked(call.store, inCategory(call.store, Store.text(category, "category_id1")));
                final JsonObject panel = new JsonObject();
                panel.add("category_id1", category.get("category_id1"));
                panel.add("category_name", category.get("category_name"));
                panel.add("items", array(views(call.store,
                        items.subList(0, Math.min(items.size(), call.intParam("item_limit", 4))), call.param("like_user_id"))));
                panels.add(panel);
            }
            return Call.results(panels);
        });
        router.add("GET", "/item/brand/panel", call -> {
            final List<JsonObject> panels = new ArrayList<JsonObject>();
            final List<String> brandIds = call.param("brand_ids") == null
                    ? new ArrayList<String>() : Arrays.asList(call.param("brand_ids").split(","));
            for (final JsonObject brand : call.store.byIds("brands", "brand_id", brandIds)) {
                final List<JsonObject> items = new ArrayList<JsonObject>();
                for (final JsonObject item : newest(shopItems(call.store))) {
                    if (Store.text(item, "brand_id").equals(Store.text(brand, "brand_id"))
                            && (call.param("create_date") == null
                            || Store.text(item, "create_date").compareTo(call.param("create_date")) >= 0)) {
                        items.add(item);
                    }
                }
                if (!items.isEmpty()) {
                    final JsonObject summary = new JsonObject();
                    summary.add("brand_id", brand.get("brand_id"));
                    summary.add("brand_name", brand.get("brand_name"));
                    summary.addProperty("item_count", items.size());
                    final JsonObject panel = new JsonObject();
                    panel.add("brand", summary);
                    panel.add("items", array(views(call.store, items.subList(0, Math.min(items.size(), 4)),
                            call.param("like_user_id"))));
                    panels.add(panel);
                }
            }
            return call.page(panels, 10);
        });
        router.add("GET", "/item/{iid}/similar", call -> {
            final JsonObject item = find(call, call.arg(0));
            // a user's photo has no category, and so nothing like it
            final String category = String.valueOf(Store.text(item, "category_id2"));
            final String key = "1".equals(call.param("strict")) || category.length() < 2 ? category : category.substring(0, 2);
            final List<JsonObject> similar = new ArrayList<JsonObject>();
            for (final JsonObject other : inCategory(call.store, key)) {
                if (other != item) {
                    similar.add(other);
                }
            }
            Collections.sort(similar, Comparator.comparingInt(other -> Math.abs(price(other) - price(item))));
            return call.page(views(call.store, similar, call.param("like_user_id")), 20);
        });
        router.add("GET", "/item/{iid}", call ->
                Call.results(view(call.store, find(call, call.arg(0)), call.param("like_user_id"))));
        router.add("GET", "/item_category", call -> {
            final List<JsonObject> rows = new ArrayList<JsonObject>();
            for (final JsonObject category : call.store.table("categories")) {
                final JsonObject row = new JsonObject();
                row.add("name", category.get("category_name"));
                row.add("images", images("category", Store.text(category, "category_id1")));
                final JsonArray childTags = new JsonArray();
                for (final JsonElement element : category.getAsJsonArray("children")) {
                    final JsonObject tag = new JsonObject();
                    tag.add("name", element.getAsJsonObject().get("category_name"));
                    tag.add("images", images("category", Store.text(element.getAsJsonObject(), "category_id2")));
                    childTags.add(tag);
                }
                row.add("child_tags", childTags);
                final JsonObject searchOptions = new JsonObject();
                for (final String option : OPTIONS) {
                    final JsonElement tags = category.getAsJsonObject("search_options").get(option);
                    if (tags == null || tags.isJsonNull()) {
                        searchOptions.add(option, JsonNull.INSTANCE);
                    } else {
                        final JsonObject choices = new JsonObject();
                        choices.add("tags", tags);
                        searchOptions.add(option, choices);
                    }
                }
                row.add("search_options", searchOptions);
                rows.add(row);
            }
            return Call.results(rows);
        });
        router.add("GET", "/item_category/new", call -> {
            final List<JsonObject> rows = new ArrayList<JsonObject>();
            for (final JsonObject category : call.store.table("categories")) {
                final JsonObject row = new JsonObject();
                final List<JsonObject> top = ranked(call.store, inCategory(call.store, Store.text(category, "category_id1")));
                row.add("item_id", top.isEmpty() ? JsonNull.INSTANCE : top.get(0).get("item_id"));
                row.add("category_id1", category.get("category_id1"));
                row.add("category_name", category.get("category_name"));
                final JsonObject children = new JsonObject();
                for (final JsonElement element : category.getAsJsonArray("children")) {
                    children.add(Store.text(element.getAsJsonObject(), "category_id2"),
                            element.getAsJsonObject().get("category_name"));
                }
                row.add("categories", children);
                rows.add(row);
            }
            return Call.results(rows);
        });

        router.add("GET", "/v2/user/{uid}/item/my", call -> {
            final JsonObject user = Users.find(call, call.arg(0));
            final List<String> ids = call.store.relation("item_like").rightsOf(Store.text(user, "user_id"));
            return answer(call, call.store.byIds("items", "item_id", ids), false);
        });
        router.add("GET", "/v2/user/{uid}/item/friends", call -> {
            final JsonObject user = Users.find(call, call.arg(0));
            final List<JsonObject> groups = new ArrayList<JsonObject>();
            for (final String friendId : call.store.relation("follow").rightsOf(Store.text(user, "user_id"))) {
                final JsonObject friend = call.store.find("users", "user_id", friendId);
                final List<JsonObject> liked = call.store.byIds("items", "item_id",
                        call.store.relation("item_like").rightsOf(friendId));
                if (friend != null && !liked.isEmpty()) {
                    final JsonObject group = new JsonObject();
                    group.add("user_info", Users.info(friend));
                    group.add("items_info", array(views(call.store, liked.subList(0, Math.min(liked.size(), 4)),
                            Store.text(user, "user_id"))));
                    groups.add(group);
                }
            }
            return call.page(groups, 5);
        });
        router.add("GET", "/v2/user/{uid}/item/favorite_brand", call -> {
            final JsonObject user = Users.find(call, call.arg(0));
            final List<String> brandIds = call.store.relation("brand_like").rightsOf(Store.text(user, "user_id"));
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (final JsonObject item : shopItems(call.store)) {
                if (brandIds.contains(Store.text(item, "brand_id"))
                        && (!"1".equals(call.param("discount")) || Store.number(item, "price_discount_rate") > 0)) {
                    items.add(item);
                }
            }
            items = "1".equals(call.param("score_sort")) ? ranked(call.store, items) : newest(items);
            return call.page(views(call.store, items, Store.text(user, "user_id")), 20);
        });
        router.add("GET", "/v2/user/{uid}/recommended_item", call -> {
            final String userId = Store.text(Users.find(call, call.arg(0)), "user_id");
            final List<String> liked = call.store.relation("item_like").rightsOf(userId);
            final List<String> brandIds = call.store.relation("brand_like").rightsOf(userId);
            final Set<String> categories = new LinkedHashSet<String>();
            for (final JsonObject item : call.store.byIds("items", "item_id", liked)) {
                categories.add(Store.text(item, "category_id2"));
            }
            final List<JsonObject> items = new ArrayList<JsonObject>();
            for (final JsonObject item : ranked(call.store, shopItems(call.store))) {
                if (!liked.contains(Store.text(item, "item_id"))) {
                    items.add(item);
                }
            }
            // the user's brands and categories first, each part by score
            Collections.sort(items, Comparator.comparingInt(item -> (brandIds.contains(Store.text(item, "brand_id")) ? 0 : 2)
                    + (categories.contains(Store.text(item, "category_id2")) ? 0 : 1)));
            return call.page(views(call.store, items, userId), 20);
        });
        router.add("GET", "/api/v2/item/(like|unlike)", call -> {
            final JsonObject me = call.requireUser(call.param("user_id"));
            final JsonObject item = find(call, call.param("item_id"));
            if (call.arg(0).equals("like")) {
                call.store.relation("item_like").add(Store.text(me, "user_id"), Store.text(item, "item_id"));
            } else {
                call.store.relation("item_like").remove(Store.text(me, "user_id"), Store.text(item, "item_id"));
            }
            return new JsonObject();
        });
    }

    /** The item an id names, or a 404 answer. */
    static JsonObject find(final Call call, final String itemId) {
        final JsonObject item = call.store.find("items", "item_id", itemId);
        if (item == null) {
            throw Call.error(404, "アイテムが見つかりません");
        }
        return item;
    }

    /** The shop's items, less the pictures users posted with their asks. */
    private static List<JsonObject> shopItems(final Store store) {
        final List<JsonObject> items = new ArrayList<JsonObject>();
        for (final JsonObject item : store.table("items")) {
            if (Store.number(item, "user_photo_flag") != 1) {
                items.add(item);
            }
        }
        return items;
    }

    private static List<JsonObject> inCategory(final Store store, final String categoryId) {
        final List<JsonObject> items = new ArrayList<JsonObject>();
        for (final JsonObject item : shopItems(store)) {
            if (Store.text(item, "category_id2").startsWith(categoryId)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * A list of items as the search, the editor and the filter screens ask for it: filtered by
     * every condition sent, then with facet=1 the facets (facet_only: no items), else one page in
     * the sort asked for (none asked for: newest first, or the list's own order).
     */
    private static JsonObject answer(final Call call, final List<JsonObject> rows, final boolean sortByDefault) {
        final List<JsonObject> items = filter(call, rows, null);
        if ("1".equals(call.param("facet"))) {
            final JsonObject facets = new JsonObject();
            final String column = call.param("facet_column");
            for (final String key : FACETS.keySet()) {
                if (column == null || column.equals(key)) {
                    // facet_all: the column's own choice is left out, so every choice is counted
                    facets.add(FACETS.get(key), facet(call.store,
                            "1".equals(call.param("facet_all")) ? filter(call, rows, key) : items, key));
                }
            }
            final JsonObject body = "1".equals(call.param("facet_only"))
                    ? Call.results(new ArrayList<JsonObject>()) : call.page(views(call.store, items, call.param("like_user_id")), 20);
            body.getAsJsonObject("info").addProperty("total", items.size());
            body.add("facets", facets);
            return body;
        }
        final String sort = "1".equals(call.param("score_sort")) ? "score" : call.param("sort");
        List<JsonObject> sorted = items;
        if ("score".equals(sort)) {
            sorted = ranked(call.store, items);
        } else if ("price".equals(sort)) {
            sorted = new ArrayList<JsonObject>(items);
            Comparator<JsonObject> byPrice = Comparator.comparingInt(Items::price);
            Collections.sort(sorted, "DESC".equalsIgnoreCase(call.param("order")) ? byPrice.reversed() : byPrice);
        } else if (sort != null || sortByDefault) {
            sorted = newest(items);
        }
        return call.page(views(call.store, sorted, call.param("like_user_id")), 20);
    }

    /** The items that meet every condition of the call, but for the column left out (null: none). */
    private static List<JsonObject> filter(final Call call, final List<JsonObject> rows, final String except) {
        final List<JsonObject> items = new ArrayList<JsonObject>();
        for (final JsonObject item : rows) {
            if (matches(call, item, except)) {
                items.add(item);
            }
        }
        return items;
    }

    private static boolean matches(final Call call, final JsonObject item, final String except) {
        final String category = Store.text(item, "category_id2");
        if (call.param("keyword") != null) {
            final String text = (Store.text(item, "title") + " " + Store.text(item, "desc_long") + " "
                    + brandName(call.store, item) + " " + String.join(" ", categoryNames(call.store, category))).toLowerCase();
            for (final String word : call.param("keyword").toLowerCase().split("\\s+")) {
                if (!text.contains(word)) {
                    return false;
                }
            }
        }
        if (!"category_tag".equals(except) && call.param("category_tag") != null
                && !categoryNames(call.store, category).contains(call.param("category_tag"))) {
            return false;
        }
        if (call.param("category_id1") != null && !category.startsWith(call.param("category_id1"))
                || call.param("category_id2") != null && !category.equals(call.param("category_id2"))) {
            return false;
        }
        if (!"brand".equals(except) && call.param("brand") != null && !call.param("brand").equals(Store.text(item, "brand_id"))) {
            return false;
        }
        if (!"color_new".equals(except) && call.param("color_new") != null
                && !call.param("color_new").equalsIgnoreCase(Store.text(item, "color_new"))) {
            return false;
        }
        for (final String option : OPTIONS) {
            if (!option.equals(except) && call.param(option) != null && !call.param(option).equals(Store.text(item, option))) {
                return false;
            }
        }
        if (!"price".equals(except) && !inPrice(call, price(item))) {
            return false;
        }
        if ("1".equals(call.param("discount")) && Store.number(item, "price_discount_rate") <= 0) {
            return false;
        }
        if (call.param("face_exist_flag") != null && !call.param("face_exist_flag").equals(String.valueOf(Store.number(item, "face_exist_flag")))) {
            return false;
        }
        // a contest's item filter "1" and the theme switch both keep the items picked for the theme
        if (("1".equals(call.param("theme_item")) || "1".equals(call.param("item_filter"))) && Store.number(item, "theme_item") != 1) {
            return false;
        }
        return call.param("create_date") == null || Store.text(item, "create_date").compareTo(call.param("create_date")) >= 0;
    }

    /** price_min / price_max, or the band id "price" of the editor's liked items. */
    private static boolean inPrice(final Call call, final int price) {
        int min = call.intParam("price_min", 0);
        int max = call.intParam("price_max", 0);
        final int band = call.intParam("price", 0);
        if (band > 0 && band < PRICE_BANDS.length) {
            min = PRICE_BANDS[band][0];
            max = PRICE_BANDS[band][1];
        }
        return price >= min && (max == 0 || price <= max);
    }

    private static JsonObject facet(final Store store, final List<JsonObject> items, final String column) {
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (final JsonObject item : items) {
            final List<String> values = new ArrayList<String>();
            if (column.equals("category_tag")) {
                values.addAll(categoryNames(store, Store.text(item, "category_id2")));
            } else if (column.equals("brand")) {
                values.add(Store.text(item, "brand_id"));
            } else if (column.equals("price")) {
                for (int band = 1; band < PRICE_BANDS.length; band++) {
                    if (price(item) >= PRICE_BANDS[band][0] && (PRICE_BANDS[band][1] == 0 || price(item) <= PRICE_BANDS[band][1])) {
                        values.add(String.valueOf(band));
                    }
                }
            } else if (Store.text(item, column) != null) {
                values.add(Store.text(item, column));
            }
            for (final String value : values) {
                counts.put(value, counts.containsKey(value) ? counts.get(value) + 1 : 1);
            }
        }
        final JsonObject facet = new JsonObject();
        for (final Map.Entry<String, Integer> count : counts.entrySet()) {
            facet.addProperty(count.getKey(), count.getValue());
        }
        return facet;
    }

    /** The names of a category and of its parent, e.g. Tシャツ and トップス. */
    private static List<String> categoryNames(final Store store, final String categoryId) {
        final List<String> names = new ArrayList<String>();
        final JsonObject parent = store.find("categories", "category_id1", categoryId.substring(0, 2));
        if (parent != null) {
            names.add(Store.text(parent, "category_name"));
            for (final JsonElement child : parent.getAsJsonArray("children")) {
                if (categoryId.equals(Store.text(child.getAsJsonObject(), "category_id2"))) {
                    names.add(Store.text(child.getAsJsonObject(), "category_name"));
                }
            }
        }
        return names;
    }

    /** The price paid: the discounted one when there is a discount. */
    static int price(final JsonObject item) {
        final int discounted = Store.number(item, "price_discount_price");
        return discounted > 0 ? discounted : Store.number(item, "price_int");
    }

    private static int score(final Store store, final JsonObject item) {
        return Store.number(item, "score") + 10 * store.relation("item_like").leftsOf(Store.text(item, "item_id")).size();
    }

    private static List<JsonObject> ranked(final Store store, final List<JsonObject> items) {
        final List<JsonObject> ranked = new ArrayList<JsonObject>(items);
        Collections.sort(ranked, (a, b) -> score(store, b) - score(store, a));
        return ranked;
    }

    private static List<JsonObject> newest(final List<JsonObject> items) {
        final List<JsonObject> newest = new ArrayList<JsonObject>(items);
        Collections.sort(newest, (a, b) -> {
            final int byDate = String.valueOf(Store.text(b, "create_date")).compareTo(String.valueOf(Store.text(a, "create_date")));
            return byDate != 0 ? byDate : Store.number(b, "item_id") - Store.number(a, "item_id");
        });
        return newest;
    }

    private static String brandName(final Store store, final JsonObject item) {
        final JsonObject brand = store.find("brands", "brand_id", Store.text(item, "brand_id"));
        return brand == null ? "" : Store.text(brand, "brand_name");
    }

    /** Picture URLs of the image host by size, e.g. http://img.example/item/1001_m.jpg. */
    static JsonObject images(final String kind, final String id) {
        final JsonObject images = new JsonObject();
        final String base = "http://img.example/" + kind + "/" + id;
        images.addProperty("l_image", base + "_l.jpg");
        images.addProperty("l_low_quality_image", base + "_l.jpg");
        images.addProperty("l_webp_image", base + "_l.webp");
        images.addProperty("m_image", base + "_m.jpg");
        images.addProperty("org_image", base + "_org.jpg");
        images.addProperty("org_webp_image", base + "_org.webp");
        return images;
    }

    static JsonArray array(final List<JsonObject> rows) {
        final JsonArray array = new JsonArray();
        for (final JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    static List<JsonObject> views(final Store store, final List<JsonObject> items, final String viewerId) {
        final List<JsonObject> views = new ArrayList<JsonObject>();
        for (final JsonObject item : items) {
            views.add(view(store, item, viewerId));
        }
        return views;
    }

    /**
     * An item as Item, ItemListData and AskItem read it: the row with its brand name, parent
     * category, pictures, like count (myitem_count), the published sets that use it and, for a
     * viewer, is_like.
     */
    static JsonObject view(final Store store, final JsonObject item, final String viewerId) {
        final JsonObject view = item.deepCopy();
        final String itemId = Store.text(item, "item_id");
        view.addProperty("brand_name", brandName(store, item));
        final String category = Store.text(item, "category_id2");
        view.addProperty("category_id1", category == null ? null : category.substring(0, 2));
        view.add("images", images("item", itemId));
        if (!view.has("image_link")) {
            view.addProperty("image_link", "http://img.example/item/" + itemId + "_org.jpg");
        }
        if (!view.has("link")) {
            view.addProperty("link", "https://www.shop.example/item/" + itemId + "/");
        }
        final List<String> likers = store.relation("item_like").leftsOf(itemId);
        view.addProperty("myitem_count", likers.size());
        view.addProperty("is_like", viewerId != null && likers.contains(viewerId) ? 1 : 0);
        view.addProperty("sets_count", Sets.usingItem(store, itemId).size());
        if (!view.has("user_photo_flag")) {
            view.addProperty("user_photo_flag", 0);
        }
        view.remove("score");
        return view;
    }
}
