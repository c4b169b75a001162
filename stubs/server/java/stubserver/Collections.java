package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in web API (not part of the app): collections, the item lists users keep (api.md §5 H, D5):
 * create, detail, rename / choose the cover, delete, add and remove items, the items of one, and
 * the lists of a user and of those holding an item.
 *
 * <p>A collection row has its owner, title and cover_content_id; each collection_contents row puts
 * one item in one collection (content_type 1, the only kind). Anyone may read a collection; writes
 * need the owner's session, but the item-removing screen sends none, so a removal without one is
 * let through.
 */
final class Collections implements Family {

    @Override
    public void routes(final Router router) {
        router.add("GET", "/v2/user/{uid}/collection", call -> {
            final String userId = Store.text(Users.find(call, call.arg(0)), "user_id");
            return call.page(views(call.store, newest(call.store.where("collections", "user_id", userId)), call.param("item_id")), 20);
        });
        router.add("GET", "/item/{iid}/collection", call -> {
            final String itemId = Store.text(Items.find(call, call.arg(0)), "item_id");
            final List<JsonObject> collections = new ArrayList<JsonObject>();
            for (final JsonObject collection : newest(call.store.table("collections"))) {
                if (contents(call.store, collection).containsKey(itemId)
                        && (call.param("user_id") == null || call.param("user_id").equals(Store.text(collection, "user_id")))) {
                    collections.add(collection);
                }
            }
            return call.page(views(call.store, collections, itemId), 20);
        });
        router.add("POST", "/collection", call -> {
            final JsonObject me = call.requireUser();
            final JsonObject collection = new JsonObject();
            collection.addProperty("collection_id", call.store.nextId("collections", "collection_id"));
            collection.add("user_id", me.get("user_id"));
            collection.addProperty("title", title(call));
            collection.addProperty("create_time", Sets.now());
            call.store.table("collections").add(collection);
            return Call.results(view(call.store, collection, null));
        });
        router.add("GET", "/collection/{cid}", call -> Call.results(view(call.store, find(call), null)));
        router.add("PUT", "/collection/{cid}", call -> {
            final JsonObject collection = own(call, call.requireUser(call.param("user_id")));
            collection.addProperty("title", title(call));
            if (call.param("cover_content_id") != null) {
                if (call.store.find("collection_contents", "collection_content_id", call.param("cover_content_id")) == null) {
                    throw Call.error(404, "カバーにするアイテムが見つかりません");
                }
                collection.addProperty("cover_content_id", call.param("cover_content_id"));
            }
            return new JsonObject();
        });
        router.add("DELETE", "/collection/{cid}", call -> {
            final JsonObject collection = own(call, call.requireUser());
            call.store.table("collections").remove(collection);
            call.store.table("collection_contents").removeAll(
                    call.store.where("collection_contents", "collection_id", Store.text(collection, "collection_id")));
            return new JsonObject();
        });
        router.add("GET", "/collection/{cid}/content", call -> {
            final JsonObject collection = find(call);
            final List<JsonObject> contents = new ArrayList<JsonObject>();
            for (final JsonObject content : contents(call.store, collection).values()) {
                final JsonObject view = content.deepCopy();
                view.add("item", Items.view(call.store, call.store.find("items", "item_id", Store.text(content, "item_id")),
                        call.param("like_user_id")));
                contents.add(0, view);
            }
            return call.page(contents, 20);
        });
        router.add("POST", "/collection/{cid}/content", call -> {
            final JsonObject collection = own(call, call.requireUser());
            final String itemId = Store.text(Items.find(call, call.param("item_id")), "item_id");
            if (!contents(call.store, collection).containsKey(itemId)) {
                final JsonObject content = new JsonObject();
                content.addProperty("collection_content_id", call.store.nextId("collection_contents", "collection_content_id"));
                content.add("collection_id", collection.get("collection_id"));
                content.addProperty("item_id", itemId);
                content.addProperty("content_type", 1);
                call.store.table("collection_contents").add(content);
            }
            return new JsonObject();
        });
        router.add("DELETE", "/collection/{cid}/content", call -> {
            final JsonObject me = call.user();
            final JsonObject collection = me == null ? find(call) : own(call, me);
            final Map<String, JsonObject> contents = contents(call.store, collection);
            for (final String itemId : Arrays.asList(String.valueOf(call.param("item_id")).split(","))) {
                final JsonObject content = contents.get(itemId.trim());
                if (content != null) {
                    call.store.table("collection_contents").remove(content);
                    if (Store.text(content, "collection_content_id").equals(Store.text(collection, "cover_content_id"))) {
                        collection.remove("cover_content_id");
                    }
                }
            }
            return new JsonObject();
        });
    }

    private static JsonObject find(final Call call) {
        final JsonObject collection = call.store.find("collections", "collection_id", call.arg(0));
        if (collection == null) {
            throw Call.error(404, "コレクションが見つかりません");
        }
        return collection;
    }

    /** The collection the path names, which must be the user's own. */
    private static JsonObject own(final Call call, final JsonObject me) {
        final JsonObject collection = find(call);
        if (!Store.text(me, "user_id").equals(Store.text(collection, "user_id"))) {
            throw Call.error(403, "このコレクションは変更できません");
        }
        return collection;
    }

    private static String title(final Call call) {
        if (call.param("title") == null || call.param("title").trim().isEmpty()) {
            throw Call.error(400, "タイトルを入力してください");
        }
        return call.param("title");
    }

    private static List<JsonObject> newest(final List<JsonObject> collections) {
        final List<JsonObject> newest = new ArrayList<JsonObject>(collections);
        java.util.Collections.reverse(newest);
        return newest;
    }

    /** A collection's contents by item id, in the order they were added. */
    private static Map<String, JsonObject> contents(final Store store, final JsonObject collection) {
        final Map<String, JsonObject> contents = new LinkedHashMap<String, JsonObject>();
        for (final JsonObject content : store.where("collection_contents", "collection_id", Store.text(collection, "collection_id"))) {
            contents.put(Store.text(content, "item_id"), content);
        }
        return contents;
    }

    private static List<JsonObject> views(final Store store, final List<JsonObject> collections, final String itemId) {
        final List<JsonObject> views = new ArrayList<JsonObject>();
        for (final JsonObject collection : collections) {
            views.add(view(store, collection, itemId));
        }
        return views;
    }

    /**
     * A collection as CollectionResponse and the edit screen read it: title, count (as text),
     * whether it holds the item asked about (is_contain, a JSON boolean), pictures of its newest
     * items, its cover (the chosen content, else the newest) and its owner.
     */
    private static JsonObject view(final Store store, final JsonObject collection, final String itemId) {
        final JsonObject view = collection.deepCopy();
        final List<JsonObject> contents = new ArrayList<JsonObject>(contents(store, collection).values());
        java.util.Collections.reverse(contents);
        view.addProperty("contents_count", String.valueOf(contents.size()));
        view.addProperty("is_contain", itemId != null && contents(store, collection).containsKey(itemId));
        final JsonArray itemImages = new JsonArray();
        for (final JsonObject content : contents.subList(0, Math.min(4, contents.size()))) {
            final JsonObject images = new JsonObject();
            images.add("images", Items.images("item", Store.text(content, "item_id")));
            itemImages.add(images);
        }
        view.add("item_images", itemImages);
        JsonObject cover = store.find("collection_contents", "collection_content_id", Store.text(collection, "cover_content_id"));
        if (cover == null && !contents.isEmpty()) {
            cover = contents.get(0);
        }
        if (cover != null) {
            view.add("images", Items.images("item", Store.text(cover, "item_id")));
        }
        final JsonObject user = store.find("users", "user_id", Store.text(collection, "user_id"));
        if (user != null) {
            view.add("user_info", Users.info(user));
        }
        return view;
    }
}
