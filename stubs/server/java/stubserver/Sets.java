package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in web API (not part of the app): sets, the outfits users make in the editor (api.md §5 C,
 * J8/J9): the lists by kind, tag, brand, item, user, liked, commented and friends, today's theme,
 * detail, like / unlike, comments and replies, deletion, tag suggestions, and the editor's publish
 * and draft, with the user's drafts.
 *
 * <p>A set row holds what its author sent: title, comment, tags (comma-separated), layouts (the
 * editor's items, "id" 0 for an empty slot), draft (1 until published), template / contest / theme
 * ids, publish_time and update_time ("yyyy-MM-dd'T'HH:mm:ss+0900"). Author names, counts and
 * is_like are worked out each time. Relation set_like [user, set]; comments are rows of
 * set_comments (parent_comment_id 0 for a comment, else the comment it answers).
 */
final class Sets implements Family {

    private static final String API_TIME = "yyyy-MM-dd'T'HH:mm:ssZ";

    @Override
    public void routes(final Router router) {
        router.add("GET", "/sets", call -> {
            final List<JsonObject> sets = new ArrayList<JsonObject>();
            for (final JsonObject set : published(call.store)) {
                if (matches(call, set)) {
                    sets.add(set);
                }
            }
            if ("1".equals(call.param("favorite"))) {
                final Store.Relation likes = call.store.relation("set_like");
                Collections.sort(sets, (a, b) -> likes.leftsOf(Store.text(b, "set_id")).size()
                        - likes.leftsOf(Store.text(a, "set_id")).size());
            }
            return call.page(views(call.store, sets, call.param("like_user_id")), 20);
        });
        router.add("GET", "/sets/staff_recommend", call -> {
            final List<JsonObject> sets = new ArrayList<JsonObject>();
            for (final JsonObject set : published(call.store)) {
                if (Store.number(set, "staff_recommend") == 1) {
                    sets.add(set);
                }
            }
            return call.page(views(call.store, sets, call.param("like_user_id")), 20);
        });
        router.add("GET", "/sets/theme_today", call -> {
            final JsonObject theme = Themes.today(call.store);
            final List<JsonObject> sets = new ArrayList<JsonObject>();
            for (final JsonObject set : published(call.store)) {
                if (theme != null && tags(set).contains(Store.text(theme, "tag"))) {
                    sets.add(set);
                }
            }
            final JsonObject body = call.page(views(call.store, sets, call.param("like_user_id")), 20);
            if (theme != null) {
                body.getAsJsonObject("info").add("theme_tag", theme.get("tag"));
                body.getAsJsonObject("info").add("theme_description", theme.get("description"));
            }
            return body;
        });
        router.add("GET", "/sets/tags_suggest", call -> {
            final Map<String, Integer> counts = tagCounts(call.store);
            final List<JsonObject> tags = new ArrayList<JsonObject>();
            for (final Map.Entry<String, Integer> count : counts.entrySet()) {
                if (call.param("keyword") == null || count.getKey().toLowerCase().contains(call.param("keyword").toLowerCase())) {
                    final JsonObject tag = new JsonObject();
                    tag.addProperty("tag", count.getKey());
                    tag.addProperty("count", count.getValue());
                    tags.add(tag);
                }
            }
            return call.page(tags, 10);
        });
        router.add("GET", "/sets/{sid}/comment", call -> comments(call.store, find(call, call.arg(0))));
        router.add("GET", "/sets/{sid}", call ->
                Call.results(view(call.store, find(call, call.arg(0)), call.param("like_user_id"))));
        router.add("DELETE", "/sets/{sid}", call -> {
            delete(call, call.requireUser(), find(call, call.arg(0)));
            return new JsonObject();
        });

        router.add("GET", "/api/v2/sets/(like|unlike)", call -> {
            final JsonObject me = call.requireUser(call.param("user_id"));
            final JsonObject set = find(call, call.param("set_id"));
            final String myId = Store.text(me, "user_id");
            if (call.arg(0).equals("unlike")) {
                call.store.relation("set_like").remove(myId, Store.text(set, "set_id"));
            } else if (call.store.relation("set_like").add(myId, Store.text(set, "set_id"))) {
                notifyOwner(call.store, me, set, 11, "さんがあなたのコーデにいいねしました", null);
            }
            return new JsonObject();
        });
        router.add("GET", "/api/v2/sets/delete", call -> {
            delete(call, call.requireUser(call.param("user_id")), find(call, call.param("set_id")));
            return new JsonObject();
        });
        router.add("POST", "/api/v2/sets/{sid}/comment", call -> {
            final JsonObject me = call.requireUser(call.param("user_id"));
            final JsonObject set = find(call, call.arg(0));
            final String text = call.param("comment");
            if (text == null || text.trim().isEmpty()) {
                throw Call.error(403, "コメントを入力してください");
            }
            final int parentId = call.intParam("parent_comment_id", 0);
            if (parentId != 0 && comment(call.store, set, String.valueOf(parentId)) == null) {
                throw Call.error(403, "返信先のコメントが見つかりません");
            }
            final JsonObject comment = new JsonObject();
            comment.addProperty("comment_id", Integer.parseInt(call.store.nextId("set_comments", "comment_id")));
            comment.add("set_id", set.get("set_id"));
            comment.add("user_id", me.get("user_id"));
            comment.addProperty("comment", text);
            comment.addProperty("parent_comment_id", parentId);
            comment.addProperty("create_time", now());
            comment.addProperty("delete_flag", 0);
            call.store.table("set_comments").add(comment);
            final JsonObject info = new JsonObject();
            info.addProperty("parent_comment_id", parentId);
            notifyOwner(call.store, me, set, 4, "さんがあなたのコーデにコメントしました", info);
            return comments(call.store, set);
        });
        router.add("POST", "/api/v2/sets/{sid}/comment_delete", call -> {
            final JsonObject me = call.requireUser(call.param("user_id"));
            final JsonObject set = find(call, call.arg(0));
            final JsonObject comment = comment(call.store, set, call.param("comment_id"));
            if (comment == null) {
                throw Call.error(404, "コメントが見つかりません");
            }
            // the comment's author or the set's author may take it down; its replies stay
            final String myId = Store.text(me, "user_id");
            if (!myId.equals(Store.text(comment, "user_id")) && !myId.equals(Store.text(set, "user_id"))) {
                throw Call.error(403, "このコメントは削除できません");
            }
            comment.addProperty("delete_flag", 1);
            return comments(call.store, set);
        });

        router.add("GET", "/v2/user/{uid}/sets", call -> {
            final String userId = Store.text(Users.find(call, call.arg(0)), "user_id");
            return call.page(views(call.store, byUsers(call.store, Arrays.asList(userId)), call.param("like_user_id")), 20);
        });
        router.add("GET", "/v2/user/{uid}/sets/favorite", call -> {
            final String userId = Store.text(Users.find(call, call.arg(0)), "user_id");
            final List<JsonObject> sets = new ArrayList<JsonObject>();
            for (final JsonObject set : call.store.byIds("sets", "set_id", call.store.relation("set_like").rightsOf(userId))) {
                if (Store.number(set, "draft") == 0) {
                    sets.add(set);
                }
            }
            return call.page(views(call.store, sets, call.param("like_user_id")), 20);
        });
        router.add("GET", "/v2/user/{uid}/sets/commented", call -> {
            final String userId = Store.text(Users.find(call, call.arg(0)), "user_id");
            final List<String> setIds = new ArrayList<String>();
            final List<JsonObject> comments = new ArrayList<JsonObject>(call.store.where("set_comments", "user_id", userId));
            Collections.reverse(comments);
            for (final JsonObject comment : comments) {
                if (!setIds.contains(Store.text(comment, "set_id"))) {
                    setIds.add(Store.text(comment, "set_id"));
                }
            }
            final List<JsonObject> sets = new ArrayList<JsonObject>();
            for (final JsonObject set : call.store.byIds("sets", "set_id", setIds)) {
                if (Store.number(set, "draft") == 0) {
                    sets.add(set);
                }
            }
            return call.page(views(call.store, sets, call.param("like_user_id")), 20);
        });
        router.add("GET", "/v2/user/{uid}/sets/draft", call -> {
            final String userId = Store.text(Users.find(call, call.arg(0)), "user_id");
            final List<JsonObject> drafts = new ArrayList<JsonObject>();
            for (final JsonObject set : call.store.where("sets", "user_id", userId)) {
                if (Store.number(set, "draft") == 1) {
                    drafts.add(set);
                }
            }
            Collections.sort(drafts, Comparator.comparing((JsonObject set) -> String.valueOf(Store.text(set, "update_time"))).reversed());
            return call.page(views(call.store, drafts, userId), 20);
        });
        router.add("GET", "/v2/user/{uid}/sets/friends", call -> {
            final String userId = Store.text(Users.find(call, call.arg(0)), "user_id");
            return call.page(views(call.store, byUsers(call.store, call.store.relation("follow").rightsOf(userId)), userId), 20);
        });

        router.add("POST", "/api/v2/edit/publish", call -> {
            final JsonObject me = call.requireUser(call.param("user_id"));
            final JsonArray layouts = layouts(call.param("layout"));
            final boolean draft = !"0".equals(call.param("draft"));
            if (!draft && items(layouts).isEmpty()) {
                // the app shows the message of a 200 answer without results
                final JsonObject refusal = Call.message("アイテムを1つ以上配置してください");
                refusal.add("results", null);
                return refusal;
            }
            JsonObject set = null;
            if (call.param("set_id") != null) {
                set = find(call, call.param("set_id"));
                if (!Store.text(me, "user_id").equals(Store.text(set, "user_id"))) {
                    throw Call.error(403, "このコーデは編集できません");
                }
            } else {
                set = new JsonObject();
                set.addProperty("set_id", Integer.parseInt(call.store.nextId("sets", "set_id")));
                set.add("user_id", me.get("user_id"));
                call.store.table("sets").add(set);
            }
            for (final String key : new String[] {"title", "comment", "tags", "contest_id", "theme_id", "template_id", "org_ask_id"}) {
                if (call.param(key) != null) {
                    set.addProperty(key, call.param(key));
                }
            }
            if ("1".equals(call.param("clear_template_id"))) {
                // template 0: made in the free editor, which the set's author edits it in again
                set.addProperty("template_id", "0");
            }
            set.add("layouts", layouts);
            set.addProperty("draft", draft ? 1 : 0);
            set.addProperty("update_time", now());
            if (!draft && Store.text(set, "publish_time") == null) {
                set.addProperty("publish_time", now());
            }
            final JsonObject result = new JsonObject();
            result.add("set_id", set.get("set_id"));
            result.add("contest_id", set.get("contest_id"));
            return Call.results(result);
        });
    }

    /** The set an id names, or a 404 answer. */
    static JsonObject find(final Call call, final String setId) {
        final JsonObject set = call.store.find("sets", "set_id", setId);
        if (set == null) {
            throw Call.error(404, "コーデが見つかりません");
        }
        return set;
    }

    /** Published sets, newest first. */
    static List<JsonObject> published(final Store store) {
        final List<JsonObject> sets = new ArrayList<JsonObject>();
        for (final JsonObject set : store.table("sets")) {
            if (Store.number(set, "draft") == 0) {
                sets.add(set);
            }
        }
        Collections.sort(sets, Comparator.comparing((JsonObject set) -> String.valueOf(Store.text(set, "publish_time"))).reversed());
        return sets;
    }

    private static List<JsonObject> byUsers(final Store store, final List<String> userIds) {
        final List<JsonObject> sets = new ArrayList<JsonObject>();
        for (final JsonObject set : published(store)) {
            if (userIds.contains(Store.text(set, "user_id"))) {
                sets.add(set);
            }
        }
        return sets;
    }

    /** The published sets that use an item. */
    static List<JsonObject> usingItem(final Store store, final String itemId) {
        final List<JsonObject> sets = new ArrayList<JsonObject>();
        for (final JsonObject set : published(store)) {
            if (items(set.getAsJsonArray("layouts")).contains(itemId)) {
                sets.add(set);
            }
        }
        return sets;
    }

    /** /sets filters: user, tag, an item it uses, a brand of one of its items. */
    private static boolean matches(final Call call, final JsonObject set) {
        if (call.param("user_id") != null && !call.param("user_id").equals(Store.text(set, "user_id"))
                || call.param("tag") != null && !tags(set).contains(call.param("tag"))) {
            return false;
        }
        final List<String> itemIds = items(set.getAsJsonArray("layouts"));
        if (call.param("item_id") != null && !itemIds.contains(call.param("item_id"))) {
            return false;
        }
        if (call.param("brand_id") != null) {
            for (final JsonObject item : call.store.byIds("items", "item_id", itemIds)) {
                if (call.param("brand_id").equals(Store.text(item, "brand_id"))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    static List<String> tags(final JsonObject set) {
        final String tags = Store.text(set, "tags");
        return tags == null ? new ArrayList<String>() : Arrays.asList(tags.split("\\s*,\\s*"));
    }

    /** Each tag of the published sets with the number of sets that carry it, most used first. */
    static Map<String, Integer> tagCounts(final Store store) {
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (final JsonObject set : published(store)) {
            for (final String tag : tags(set)) {
                if (!tag.isEmpty()) {
                    counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
                }
            }
        }
        final List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        Collections.sort(entries, (a, b) -> b.getValue() - a.getValue());
        final Map<String, Integer> sorted = new LinkedHashMap<String, Integer>();
        for (final Map.Entry<String, Integer> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    /** The ids of the items placed in layouts, empty slots left out. */
    static List<String> items(final JsonArray layouts) {
        final List<String> ids = new ArrayList<String>();
        if (layouts != null) {
            for (final JsonElement layout : layouts) {
                final String id = Store.text(layout.getAsJsonObject(), "id");
                if (id != null && !id.equals("0") && !id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * The editor's layout parameter: an object keyed by position ({"1":{…},"2":{…}}) or an array,
     * as an array in index order; a slot without a type is an item.
     */
    private static JsonArray layouts(final String layout) {
        final List<JsonObject> slots = new ArrayList<JsonObject>();
        try {
            final JsonElement parsed = JsonParser.parseString(layout == null ? "[]" : layout);
            final List<JsonElement> entries = new ArrayList<JsonElement>();
            if (parsed.isJsonArray()) {
                parsed.getAsJsonArray().forEach(entries::add);
            } else {
                parsed.getAsJsonObject().entrySet().forEach(entry -> entries.add(entry.getValue()));
            }
            for (final JsonElement entry : entries) {
                final JsonObject slot = entry.getAsJsonObject().deepCopy();
                if (!slot.has("type")) {
                    slot.addProperty("type", "item");
                }
                slots.add(slot);
            }
        } catch (JsonParseException | IllegalStateException e) {
            throw Call.error(400, "レイアウトが正しくありません");
        }
        Collections.sort(slots, Comparator.comparingInt(slot -> Store.number(slot, "index")));
        return Items.array(slots);
    }

    /** Deletes a set of the user's own with its comments and likes. */
    private static void delete(final Call call, final JsonObject me, final JsonObject set) {
        if (!Store.text(me, "user_id").equals(Store.text(set, "user_id"))) {
            throw Call.error(403, "このコーデは削除できません");
        }
        final String setId = Store.text(set, "set_id");
        call.store.table("sets").remove(set);
        call.store.table("set_comments").removeAll(call.store.where("set_comments", "set_id", setId));
        for (final String userId : call.store.relation("set_like").leftsOf(setId)) {
            call.store.relation("set_like").remove(userId, setId);
        }
    }

    private static JsonObject comment(final Store store, final JsonObject set, final String commentId) {
        final JsonObject comment = store.find("set_comments", "comment_id", commentId);
        return comment != null && Store.text(set, "set_id").equals(Store.text(comment, "set_id")) ? comment : null;
    }

    /** A set's comments, oldest first, each with its replies as child_comments. */
    private static JsonObject comments(final Store store, final JsonObject set) {
        final List<JsonObject> all = store.where("set_comments", "set_id", Store.text(set, "set_id"));
        final List<JsonObject> top = new ArrayList<JsonObject>();
        for (final JsonObject comment : all) {
            if (Store.number(comment, "parent_comment_id") == 0) {
                final JsonObject view = commentView(store, comment);
                final JsonArray children = new JsonArray();
                for (final JsonObject child : all) {
                    if (Store.text(comment, "comment_id").equals(Store.text(child, "parent_comment_id"))) {
                        children.add(commentView(store, child));
                    }
                }
                view.add("child_comments", children);
                top.add(view);
            }
        }
        return Call.results(top);
    }

    private static JsonObject commentView(final Store store, final JsonObject comment) {
        final JsonObject view = comment.deepCopy();
        final JsonObject user = store.find("users", "user_id", Store.text(comment, "user_id"));
        if (user != null) {
            final JsonObject info = Users.info(user);
            view.add("account", info.get("account"));
            view.add("nickname", info.get("nickname"));
            view.add("image_links", info.get("image_links"));
        }
        return view;
    }

    /** An entry in the set author's activity feed, unless the author did it. */
    private static void notifyOwner(final Store store, final JsonObject me, final JsonObject set, final int eventType,
            final String message, final JsonObject commentInfo) {
        if (Store.text(me, "user_id").equals(Store.text(set, "user_id"))) {
            return;
        }
        final JsonObject value = new JsonObject();
        value.addProperty("message", Store.text(me, "nickname") + message);
        final JsonObject setInfo = new JsonObject();
        setInfo.add("set_id", set.get("set_id"));
        value.add("sets_info", setInfo);
        value.addProperty("users_count", 1);
        final JsonArray from = new JsonArray();
        from.add(Users.info(me));
        value.add("from_users", from);
        if (commentInfo != null) {
            value.add("comment_info", commentInfo);
        }
        Feedback.add(store, Store.text(set, "user_id"), "user", eventType, value);
    }

    static List<JsonObject> views(final Store store, final List<JsonObject> sets, final String viewerId) {
        final List<JsonObject> views = new ArrayList<JsonObject>();
        for (final JsonObject set : sets) {
            views.add(view(store, set, viewerId));
        }
        return views;
    }

    /**
     * A set as Set, AskSet and ThemeData read it: the row with its author's names and picture, the
     * items it uses (comma-separated), pictures, like and comment counts, the display time, the ask
     * it answers ("0" for none) and, for a viewer, is_like.
     */
    static JsonObject view(final Store store, final JsonObject set, final String viewerId) {
        final JsonObject view = set.deepCopy();
        final String setId = Store.text(set, "set_id");
        final JsonObject user = store.find("users", "user_id", Store.text(set, "user_id"));
        if (user != null) {
            view.add("nickname", user.get("nickname"));
            view.add("account", user.get("account"));
            view.addProperty("profile_image", Users.image(user));
        }
        view.addProperty("items", String.join(",", items(set.getAsJsonArray("layouts"))));
        view.add("images", Items.images("sets", setId));
        final List<String> likers = store.relation("set_like").leftsOf(setId);
        view.addProperty("favorite_count", likers.size());
        view.addProperty("is_like", viewerId != null && likers.contains(viewerId) ? 1 : 0);
        int comments = 0;
        for (final JsonObject comment : store.where("set_comments", "set_id", setId)) {
            comments += Store.number(comment, "delete_flag") == 0 ? 1 : 0;
        }
        view.addProperty("comment_count", comments);
        view.addProperty("time", display(Store.text(set, Store.text(set, "publish_time") != null ? "publish_time" : "update_time")));
        final JsonObject theme = store.find("themes", "theme_id", Store.text(set, "theme_id"));
        if (theme != null) {
            view.add("theme_title", theme.get("title"));
        }
        if (!view.has("org_ask_id")) {
            view.addProperty("org_ask_id", "0");
        }
        view.remove("staff_recommend");
        if (!view.has("org_ask_id")) {
            // 0: made for no ask (the set detail reads it when its author edits the set)
            view.addProperty("org_ask_id", "0");
        }
        return view;
    }

    /** The time now as the API writes times: 2017-07-01T09:00:00+0900. */
    static String now() {
        return format(API_TIME).format(new Date());
    }

    /** An API time as the lists show it (2017/07/01 09:00); null stays null. */
    static String display(final String time) {
        try {
            return time == null ? null : format("yyyy/MM/dd HH:mm").format(format(API_TIME).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    private static SimpleDateFormat format(final String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format;
    }
}
