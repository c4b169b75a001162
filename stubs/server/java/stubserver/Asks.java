package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in web API (not part of the app): asks, the users' questions, and their answers (api.md
 * §5 G, B17, C6, D4): the lists by kind, tag, keyword and user, detail, answers, asking with or
 * without a photo, likes, the best answer, and deletion.
 *
 * <p>An ask row holds its author, body, tags (the tab it belongs to), status (open: taking
 * answers; closed: its author is to pick a best answer; solved: best_answer_id is set), the item
 * it is about (item_id) and create_time. An answer row holds its author, body, the item or set it
 * offers, and delete_flag (a deleted answer stays in the list as a placeholder). A photo sent with
 * an ask becomes an item of its own (user_photo_flag 1, org_ask_id the ask). Relations ask_like
 * [user, ask] and answer_like [user, answer].
 */
final class Asks implements Family {

    private static final List<String> SUFFIXES = Arrays.asList("_l.jpg", "_m.jpg", "_org.jpg");

    @Override
    public void routes(final Router router) {
        router.add("GET", "/ask", call -> {
            final List<JsonObject> asks = new ArrayList<JsonObject>();
            for (final JsonObject ask : newest(call.store.table("asks"))) {
                final String text = (Store.text(ask, "body") + " " + Store.text(ask, "tags")).toLowerCase();
                if ((call.param("keyword") == null || text.contains(call.param("keyword").toLowerCase()))
                        && (call.param("tag") == null || Sets.tags(ask).contains(call.param("tag")))) {
                    asks.add(ask);
                }
            }
            return call.page(views(call.store, asks, call.param("like_user_id")), 20);
        });
        router.add("GET", "/ask/solved", call -> {
            final List<JsonObject> asks = newest(call.store.where("asks", "status", "solved"));
            if ("score".equals(call.param("order"))) {
                final Store.Relation likes = call.store.relation("ask_like");
                Collections.sort(asks, (a, b) -> likes.leftsOf(Store.text(b, "ask_id")).size()
                        - likes.leftsOf(Store.text(a, "ask_id")).size());
            }
            return call.page(views(call.store, asks, call.param("like_user_id")), 20);
        });
        router.add("GET", "/ask/{aid}/answer", call -> {
            final JsonObject ask = find(call, call.arg(0));
            final List<JsonObject> answers = new ArrayList<JsonObject>();
            for (final JsonObject answer : call.store.where("answers", "ask_id", Store.text(ask, "ask_id"))) {
                answers.add(answer(call.store, ask, answer, call.param("like_user_id")));
            }
            return call.page(answers, 20);
        });
        router.add("GET", "/ask/{aid}", call ->
                Call.results(view(call.store, find(call, call.arg(0)), call.param("like_user_id"))));
        router.add("GET", "/sets/{sid}/ask", call -> {
            final JsonObject set = Sets.find(call, call.arg(0));
            return call.page(views(call.store, using(call.store, "set_id", Store.text(set, "set_id"), Store.text(set, "org_ask_id")),
                    call.param("like_user_id")), 20);
        });
        router.add("GET", "/item/{iid}/ask", call -> {
            final JsonObject item = Items.find(call, call.arg(0));
            return call.page(views(call.store, using(call.store, "item_id", Store.text(item, "item_id"), Store.text(item, "org_ask_id")),
                    call.param("like_user_id")), 20);
        });
        router.add("GET", "/v2/user/{uid}/ask", call -> {
            final String userId = Store.text(Users.find(call, call.arg(0)), "user_id");
            return call.page(views(call.store, newest(call.store.where("asks", "user_id", userId)), call.param("like_user_id")), 20);
        });
        router.add("GET", "/v2/user/{uid}/ask/(answered|favorite|closed)", call -> {
            final String userId = Store.text(Users.find(call, call.arg(0)), "user_id");
            final List<JsonObject> asks = new ArrayList<JsonObject>();
            if (call.arg(1).equals("favorite")) {
                asks.addAll(call.store.byIds("asks", "ask_id", call.store.relation("ask_like").rightsOf(userId)));
            } else if (call.arg(1).equals("closed")) {
                for (final JsonObject ask : newest(call.store.where("asks", "user_id", userId))) {
                    if ("closed".equals(Store.text(ask, "status"))) {
                        asks.add(ask);
                    }
                }
            } else {
                final List<JsonObject> answers = new ArrayList<JsonObject>(call.store.where("answers", "user_id", userId));
                Collections.reverse(answers);
                for (final JsonObject answer : answers) {
                    final JsonObject ask = call.store.find("asks", "ask_id", Store.text(answer, "ask_id"));
                    if (ask != null && Store.number(answer, "delete_flag") == 0 && !asks.contains(ask)) {
                        asks.add(ask);
                    }
                }
            }
            return call.page(views(call.store, asks, call.param("like_user_id")), 20);
        });
        router.add("GET", "/v2/user/{uid}/awards/best_answer", call -> {
            final String userId = Store.text(Users.find(call, call.arg(0)), "user_id");
            final List<JsonObject> asks = new ArrayList<JsonObject>();
            for (final JsonObject ask : newest(call.store.table("asks"))) {
                final JsonObject best = call.store.find("answers", "answer_id", Store.text(ask, "best_answer_id"));
                if (best != null && userId.equals(Store.text(best, "user_id"))) {
                    asks.add(ask);
                }
            }
            return call.page(views(call.store, asks, userId), 20);
        });

        router.add("POST", "/api/v2/ask", call -> {
            final JsonObject me = call.requireUser(call.param("user_id"));
            if (call.param("body") == null || call.param("body").trim().isEmpty()) {
                throw Call.error(400, "質問を入力してください");
            }
            final JsonObject ask = new JsonObject();
            final String askId = call.store.nextId("asks", "ask_id");
            ask.addProperty("ask_id", askId);
            ask.add("user_id", me.get("user_id"));
            ask.addProperty("body", call.param("body"));
            ask.addProperty("status", "open");
            ask.addProperty("create_time", Sets.now());
            if (call.param("item_id") != null) {
                ask.add("item_id", Items.find(call, call.param("item_id")).get("item_id"));
            }
            for (final Call.Part part : call.parts) {
                // the photo part's header is malformed (its filename sits inside the name), so it
                // is known by its type
                if (part.contentType != null && part.contentType.startsWith("image/")) {
                    final String itemId = call.store.nextId("items", "item_id");
                    final JsonObject photo = new JsonObject();
                    photo.addProperty("item_id", Integer.parseInt(itemId));
                    photo.add("user_id", me.get("user_id"));
                    photo.addProperty("title", call.param("body"));
                    photo.addProperty("user_photo_flag", 1);
                    photo.addProperty("org_ask_id", askId);
                    photo.addProperty("create_date", Sets.now().substring(0, 10));
                    call.store.table("items").add(photo);
                    for (final String suffix : SUFFIXES) {
                        call.store.images.put("/item/" + itemId + suffix, part.bytes);
                    }
                    ask.addProperty("item_id", itemId);
                }
            }
            call.store.table("asks").add(ask);
            final JsonObject resultSet = new JsonObject();
            resultSet.addProperty("ask_id", askId);
            final JsonObject result = new JsonObject();
            result.add("result_set", resultSet);
            return Call.results(result);
        });
        router.add("POST", "/api/v2/ask/{aid}/favorite(/delete)?", call -> {
            final JsonObject me = call.requireUser(call.param("user_id"));
            final JsonObject ask = find(call, call.arg(0));
            final String myId = Store.text(me, "user_id");
            if (call.path.endsWith("/delete")) {
                call.store.relation("ask_like").remove(myId, Store.text(ask, "ask_id"));
            } else if (call.store.relation("ask_like").add(myId, Store.text(ask, "ask_id"))) {
                notify(call.store, me, Store.text(ask, "user_id"), 35, "さんがあなたの質問にいいねしました", askInfo(call.store, ask));
            }
            return new JsonObject();
        });
        router.add("POST", "/api/v2/ask/{aid}/delete", call -> {
            final JsonObject ask = find(call, call.arg(0));
            if (!Store.text(call.requireUser(), "user_id").equals(Store.text(ask, "user_id"))) {
                throw Call.error(403, "この質問は削除できません");
            }
            call.store.table("asks").remove(ask);
            call.store.table("answers").removeAll(call.store.where("answers", "ask_id", Store.text(ask, "ask_id")));
            return Call.message("質問を削除しました");
        });
        router.add("POST", "/api/v2/ask/{aid}/answer", call -> {
            final JsonObject me = call.requireUser(call.param("user_id"));
            final JsonObject ask = find(call, call.arg(0));
            if (!"open".equals(Store.text(ask, "status"))) {
                throw Call.error(403, "この質問への回答は締め切られました");
            }
            if (call.param("body") == null || call.param("body").trim().isEmpty()) {
                throw Call.error(400, "回答を入力してください");
            }
            final JsonObject answer = new JsonObject();
            answer.addProperty("answer_id", call.store.nextId("answers", "answer_id"));
            answer.add("ask_id", ask.get("ask_id"));
            answer.add("user_id", me.get("user_id"));
            answer.addProperty("body", call.param("body"));
            if (call.param("item_id") != null) {
                answer.add("item_id", Items.find(call, call.param("item_id")).get("item_id"));
            }
            if (call.param("set_id") != null) {
                answer.add("set_id", Sets.find(call, call.param("set_id")).get("set_id"));
            }
            answer.addProperty("create_time", Sets.now());
            call.store.table("answers").add(answer);
            notify(call.store, me, Store.text(ask, "user_id"), 37, "さんがあなたの質問に回答しました", askInfo(call.store, ask));
            return Call.message("回答しました");
        });
        router.add("POST", "/api/v2/ask/{aid}/answer/{ansid}/delete", call -> {
            final JsonObject ask = find(call, call.arg(0));
            final JsonObject answer = answer(call, ask, call.arg(1));
            if (!Store.text(call.requireUser(), "user_id").equals(Store.text(answer, "user_id"))
                    || Store.text(answer, "answer_id").equals(Store.text(ask, "best_answer_id"))) {
                throw Call.error(403, "この回答は削除できません");
            }
            answer.addProperty("delete_flag", 1);
            return Call.message("回答を削除しました");
        });
        router.add("POST", "/api/v2/ask/{aid}/best_answer", call -> {
            final JsonObject me = call.requireUser();
            final JsonObject ask = find(call, call.arg(0));
            final JsonObject answer = answer(call, ask, call.param("answer_id"));
            if (!Store.text(me, "user_id").equals(Store.text(ask, "user_id")) || "solved".equals(Store.text(ask, "status"))
                    || Store.text(me, "user_id").equals(Store.text(answer, "user_id")) || Store.number(answer, "delete_flag") == 1) {
                throw Call.error(403, "ベストアンサーに選べません");
            }
            ask.add("best_answer_id", answer.get("answer_id"));
            ask.addProperty("status", "solved");
            notify(call.store, me, Store.text(answer, "user_id"), 38, "さんがあなたの回答をベストアンサーに選びました", askInfo(call.store, ask));
            return new JsonObject();
        });
        router.add("POST", "/api/v2/answer/{ansid}/favorite(/delete)?", call -> {
            final JsonObject me = call.requireUser(call.param("user_id"));
            final JsonObject answer = call.store.find("answers", "answer_id", call.arg(0));
            if (answer == null) {
                throw Call.error(404, "回答が見つかりません");
            }
            if (call.path.endsWith("/delete")) {
                call.store.relation("answer_like").remove(Store.text(me, "user_id"), call.arg(0));
            } else {
                call.store.relation("answer_like").add(Store.text(me, "user_id"), call.arg(0));
            }
            return new JsonObject();
        });
    }

    private static JsonObject find(final Call call, final String askId) {
        final JsonObject ask = call.store.find("asks", "ask_id", askId);
        if (ask == null) {
            throw Call.error(404, "質問が見つかりません");
        }
        return ask;
    }

    private static JsonObject answer(final Call call, final JsonObject ask, final String answerId) {
        final JsonObject answer = call.store.find("answers", "answer_id", answerId);
        if (answer == null || !Store.text(ask, "ask_id").equals(Store.text(answer, "ask_id"))) {
            throw Call.error(404, "回答が見つかりません");
        }
        return answer;
    }

    private static List<JsonObject> newest(final List<JsonObject> asks) {
        final List<JsonObject> newest = new ArrayList<JsonObject>(asks);
        Collections.sort(newest, Comparator.comparing((JsonObject ask) -> Store.text(ask, "create_time")).reversed());
        return newest;
    }

    /** The asks an item or set is used in: asked about, offered in an answer, or the ask it came from. */
    private static List<JsonObject> using(final Store store, final String key, final String id, final String origin) {
        final List<JsonObject> asks = new ArrayList<JsonObject>();
        for (final JsonObject ask : newest(store.table("asks"))) {
            boolean uses = id.equals(Store.text(ask, key)) || Store.text(ask, "ask_id").equals(origin);
            for (final JsonObject answer : store.where("answers", "ask_id", Store.text(ask, "ask_id"))) {
                uses |= id.equals(Store.text(answer, key)) && Store.number(answer, "delete_flag") == 0;
            }
            if (uses) {
                asks.add(ask);
            }
        }
        return asks;
    }

    /** ask_info of the activity feed: the ask's id and picture. */
    private static JsonObject askInfo(final Store store, final JsonObject ask) {
        final JsonObject info = new JsonObject();
        info.add("ask_id", ask.get("ask_id"));
        final JsonObject images = new JsonObject();
        images.addProperty("m_image", Store.text(ask, "item_id") != null
                ? "http://img.example/item/" + Store.text(ask, "item_id") + "_m.jpg"
                : Users.image(store.find("users", "user_id", Store.text(ask, "user_id"))));
        info.add("images", images);
        return info;
    }

    /** An entry in another user's activity feed. */
    private static void notify(final Store store, final JsonObject me, final String userId, final int eventType,
            final String message, final JsonObject askInfo) {
        if (!Store.text(me, "user_id").equals(userId)) {
            final JsonObject value = new JsonObject();
            value.addProperty("message", Store.text(me, "nickname") + message);
            value.add("ask_info", askInfo);
            value.addProperty("users_count", 1);
            final JsonArray from = new JsonArray();
            from.add(Users.info(me));
            value.add("from_users", from);
            Feedback.add(store, userId, "user", eventType, value);
        }
    }

    private static List<JsonObject> views(final Store store, final List<JsonObject> asks, final String viewerId) {
        final List<JsonObject> views = new ArrayList<JsonObject>();
        for (final JsonObject ask : asks) {
            views.add(view(store, ask, viewerId));
        }
        return views;
    }

    /**
     * An ask as Ask reads it: the row with its author (user_info), the item it is about
     * (item_info), its best answer, counts of answers and likes, the display time and, for a
     * viewer, is_like.
     */
    private static JsonObject view(final Store store, final JsonObject ask, final String viewerId) {
        final JsonObject view = ask.deepCopy();
        final String askId = Store.text(ask, "ask_id");
        view.addProperty("time", Sets.display(Store.text(ask, "create_time")));
        view.add("user_info", userInfo(store, Store.text(ask, "user_id")));
        final JsonObject item = store.find("items", "item_id", Store.text(ask, "item_id"));
        if (item != null) {
            view.add("item_info", Items.view(store, item, viewerId));
        }
        final JsonObject best = store.find("answers", "answer_id", Store.text(ask, "best_answer_id"));
        if (best != null) {
            view.add("best_answer_info", answer(store, ask, best, viewerId));
        }
        int answers = 0;
        for (final JsonObject answer : store.where("answers", "ask_id", askId)) {
            answers += Store.number(answer, "delete_flag") == 0 ? 1 : 0;
        }
        view.addProperty("answer_count", answers);
        final List<String> likers = store.relation("ask_like").leftsOf(askId);
        view.addProperty("favorite_count", likers.size());
        view.addProperty("is_like", viewerId != null && likers.contains(viewerId) ? 1 : 0);
        return view;
    }

    /** An answer as AskComment and BestAnswer read it. */
    private static JsonObject answer(final Store store, final JsonObject ask, final JsonObject answer, final String viewerId) {
        final JsonObject view = answer.deepCopy();
        final String answerId = Store.text(answer, "answer_id");
        view.addProperty("time", Sets.display(Store.text(answer, "create_time")));
        view.add("user_info", userInfo(store, Store.text(answer, "user_id")));
        final JsonObject item = store.find("items", "item_id", Store.text(answer, "item_id"));
        if (item != null) {
            view.add("item_info", Items.view(store, item, viewerId));
        }
        final JsonObject set = store.find("sets", "set_id", Store.text(answer, "set_id"));
        if (set != null) {
            view.add("sets_info", Sets.view(store, set, viewerId));
        }
        final List<String> likers = store.relation("answer_like").leftsOf(answerId);
        view.addProperty("favorite_count", likers.size());
        view.addProperty("is_like", viewerId != null && likers.contains(viewerId) ? 1 : 0);
        view.addProperty("delete_flag", Store.number(answer, "delete_flag"));
        view.addProperty("best_answer_flag", answerId.equals(Store.text(ask, "best_answer_id")) ? 1 : 0);
        return view;
    }

    private static JsonObject userInfo(final Store store, final String userId) {
        final JsonObject user = store.find("users", "user_id", userId);
        return user == null ? new JsonObject() : Users.info(user);
    }
}
