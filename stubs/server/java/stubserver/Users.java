package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in web API (not part of the app): people (api.md §5 B, E6–E8): profiles, user lists
 * (search, hot, followers, following, who liked a set, ask or answer), follow and unfollow, the
 * settings form and the icon/cover upload, liked brands.
 *
 * <p>Relations used: follow [follower, followed], brand_like [user, brand], set_like [user, set],
 * ask_like [user, ask], answer_like [user, answer], clipping_like [user, clipping]. A user row holds
 * what the user set (account, nickname, e-mail, password, social ids, image, settings flags); the
 * counts are worked out from the tables each time.
 */
final class Users implements Family {

    /** Settings flags of the preference screens; 1 (on) until the user turns one off. */
    static final List<String> FLAGS = Arrays.asList("send_mail_notice", "send_mail_follow", "send_mail_sets",
            "push_iqon_announce", "push_follow", "push_sets_like", "push_sets_comment", "push_item_discount",
            "push_small_stock", "push_item_on_brand", "push_store_news", "push_ask_like", "push_answer_like",
            "push_answered", "push_decide_best_answer", "push_check_best_answer");

    /** Keys a user row holds that no one else may read. */
    private static final List<String> PRIVATE = Arrays.asList("password", "email", "email_tmp",
            "android_push_device_id", "feedback_seen_user", "feedback_seen_item", "image", "tw_screen_name");

    private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9_]{3,20}");

    @Override
    public void routes(final Router router) {
        router.add("GET", "/v2/user", call -> {
            List<JsonObject> users = new ArrayList<JsonObject>();
            final String[] socialKeys = {"fb_id", "tw_id", "line_id", "google_id"};
            boolean filtered = false;
            for (final String key : socialKeys) {
                if (call.param(key) != null) {
                    users = call.store.where("users", key, call.param(key));
                    filtered = true;
                }
            }
            if (filtered) {
                // the linked-account look-up
            } else if (call.param("user_id") != null) {
                users = call.store.byIds("users", "user_id", Arrays.asList(call.param("user_id").split(",")));
            } else if (call.param("keyword") != null) {
                final String keyword = call.param("keyword").toLowerCase();
                for (final JsonObject user : call.store.table("users")) {
                    if (String.valueOf(Store.text(user, "account")).toLowerCase().contains(keyword)
                            || String.valueOf(Store.text(user, "nickname")).toLowerCase().contains(keyword)) {
                        users.add(user);
                    }
                }
            } else {
                users.addAll(call.store.table("users"));
                Collections.reverse(users);
            }
            return call.page(views(call.store, users, call.param("from_user_id")), 20);
        });
        router.add("GET", "/v2/user/hot_users", call -> {
            final List<JsonObject> users = new ArrayList<JsonObject>(call.store.table("users"));
            final Store.Relation follow = call.store.relation("follow");
            Collections.sort(users, (a, b) -> follow.leftsOf(Store.text(b, "user_id")).size()
                    - follow.leftsOf(Store.text(a, "user_id")).size());
            return call.page(views(call.store, users, call.param("from_user_id")), 20);
        });
        router.add("GET", "/v2/user/{uid}/(follower|follow)", call -> {
            final JsonObject user = find(call, call.arg(0));
            final Store.Relation follow = call.store.relation("follow");
            final List<String> ids = call.arg(1).equals("follower")
                    ? follow.leftsOf(Store.text(user, "user_id")) : follow.rightsOf(Store.text(user, "user_id"));
            return call.page(views(call.store, call.store.byIds("users", "user_id", ids), call.param("from_user_id")), 20);
        });
        router.add("GET", "/(sets|ask|answer)/{id}/user(?:/favorite)?", call -> {
            final String relation = call.arg(0).equals("sets") ? "set_like" : call.arg(0) + "_like";
            final List<String> ids = call.store.relation(relation).leftsOf(call.arg(1));
            return call.page(views(call.store, call.store.byIds("users", "user_id", ids), call.param("from_user_id")), 20);
        });
        router.add("GET", "/v2/user/{uid}/awards/(contest|clipping)", call -> {
            find(call, call.arg(0));
            return call.page(call.store.where(call.arg(1) + "_awards", "user_id", call.arg(0)), 20);
        });
        router.add("GET", "/v2/user/{uid}", call -> {
            final JsonObject user = find(call, call.arg(0));
            // the app reads its own settings with ignore_acl=1, or by user_id with no viewer (models.User.find)
            final boolean own = "1".equals(call.param("ignore_acl"))
                    || call.arg(0).equals(call.param("user_id")) && call.param("from_user_id") == null;
            return Call.results(view(call.store, user, call.param("from_user_id"), own));
        });

        router.add("GET", "/api/v2/(follow|unfollow)/{uid}", call -> {
            final JsonObject me = call.requireUser();
            final JsonObject user = find(call, call.arg(1));
            final String myId = Store.text(me, "user_id");
            final String userId = Store.text(user, "user_id");
            if (myId.equals(userId)) {
                throw Call.error(400, "自分をフォローすることはできません");
            }
            if (call.arg(0).equals("unfollow")) {
                call.store.relation("follow").remove(myId, userId);
            } else if (call.store.relation("follow").add(myId, userId)) {
                final JsonObject value = new JsonObject();
                value.addProperty("message", Store.text(me, "nickname") + "さんがあなたをフォローしました");
                value.addProperty("users_count", 1);
                final JsonArray from = new JsonArray();
                from.add(info(me));
                value.add("from_users", from);
                Feedback.add(call.store, userId, "user", 34, value);
            }
            return new JsonObject();
        });
        router.add("POST", "/api/v2/user/update", call -> {
            final JsonObject me = call.requireUser();
            if (!call.parts.isEmpty()) {
                return upload(call, me);
            }
            if (call.param("user_id") != null && !call.param("user_id").equals(Store.text(me, "user_id"))) {
                throw Call.error(403, "この操作はできません");
            }
            update(call, me);
            final JsonObject body = new JsonObject();
            body.add("user", Call.results(view(call.store, me, null, true)));
            return body;
        });
        router.add("POST", "/api/v2/user/{uid}/update_cover_image", call -> {
            final JsonObject me = call.requireUser(call.arg(0));
            final JsonObject set = call.store.find("sets", "set_id", call.param("set_id"));
            if (set == null || !call.arg(0).equals(Store.text(set, "user_id"))) {
                throw Call.error(404, "コーデが見つかりません");
            }
            me.addProperty("cover_image_url", "http://img.example/sets/" + call.param("set_id") + "_org.jpg");
            me.addProperty("cover_image_uploaded", 0);
            return new JsonObject();
        });

        router.add("GET", "/v2/user/{uid}/brand/favorite", call -> {
            final JsonObject user = find(call, call.arg(0));
            final List<String> ids = call.store.relation("brand_like").rightsOf(Store.text(user, "user_id"));
            final List<JsonObject> brands = new ArrayList<JsonObject>();
            for (final JsonObject brand : call.store.byIds("brands", "brand_id", ids)) {
                final JsonObject liked = brand.deepCopy();
                liked.addProperty("is_like", 1);
                brands.add(liked);
            }
            return Call.results(brands);
        });
        final Router.Action likeBrand = call -> {
            final JsonObject user = find(call, call.arg(0));
            final JsonObject me = call.user();
            if (me != null && me != user) {
                throw Call.error(403, "この操作はできません");
            }
            if (call.store.find("brands", "brand_id", call.param("brand_id")) == null) {
                throw Call.error(404, "ブランドが見つかりません");
            }
            if (call.method.equals("DELETE")) {
                call.store.relation("brand_like").remove(call.arg(0), call.param("brand_id"));
            } else {
                call.store.relation("brand_like").add(call.arg(0), call.param("brand_id"));
            }
            return new JsonObject();
        };
        router.add("POST", "/v2/user/{uid}/brand", likeBrand).add("DELETE", "/v2/user/{uid}/brand", likeBrand);
    }

    /** The user the path names, or a 404 answer. */
    static JsonObject find(final Call call, final String userId) {
        final JsonObject user = call.store.find("users", "user_id", userId);
        if (user == null) {
            throw Call.error(404, "ユーザーが見つかりません");
        }
        return user;
    }

    /** The short form other rows embed (user_info, from_users): id, names and pictures. */
    static JsonObject info(final JsonObject user) {
        final JsonObject info = new JsonObject();
        for (final String key : new String[] {"user_id", "account", "nickname"}) {
            info.add(key, user.get(key));
        }
        final String image = image(user);
        info.addProperty("profile_image", image);
        final JsonObject links = new JsonObject();
        links.addProperty("image_link_s", image);
        links.addProperty("image_link_m", image);
        info.add("image_links", links);
        return info;
    }

    static String image(final JsonObject user) {
        final String image = Store.text(user, "image");
        return image != null ? image : "http://img.example/user/noimage.png";
    }

    static List<JsonObject> views(final Store store, final List<JsonObject> users, final String viewerId) {
        final List<JsonObject> views = new ArrayList<JsonObject>();
        for (final JsonObject user : users) {
            views.add(view(store, user, viewerId, false));
        }
        return views;
    }

    /**
     * A user as the app's models read it (User, v2.User, UserSession): the row less its secrets,
     * with pictures, counts, liked brands and, for a viewer, is_follow / is_followed. The full form
     * (the user's own profile) adds e-mail, the push device id, whether a password is set, and the
     * settings flags.
     */
    static JsonObject view(final Store store, final JsonObject user, final String viewerId, final boolean full) {
        final JsonObject view = user.deepCopy();
        for (final String key : PRIVATE) {
            view.remove(key);
        }
        final String userId = Store.text(user, "user_id");
        final JsonObject info = info(user);
        view.add("profile_image", info.get("profile_image"));
        view.add("image_links", info.get("image_links"));
        view.add("profile_images", info.get("image_links"));
        view.add("twitter_account", user.get("tw_screen_name"));
        if (Store.number(user, "birthday_open") != 1 && !full) {
            view.remove("birthday");
        }

        final Store.Relation follow = store.relation("follow");
        view.addProperty("follower_count", follow.leftsOf(userId).size());
        view.addProperty("following_count", follow.rightsOf(userId).size());
        view.addProperty("is_follow", viewerId != null && follow.has(viewerId, userId) ? 1 : 0);
        view.addProperty("is_followed", viewerId != null && follow.has(userId, viewerId) ? 1 : 0);
        view.addProperty("like_sets_count", store.relation("set_like").rightsOf(userId).size());
        view.addProperty("like_clipping_count", store.relation("clipping_like").rightsOf(userId).size());
        final int contestAwards = store.where("contest_awards", "user_id", userId).size();
        final int clippingAwards = store.where("clipping_awards", "user_id", userId).size();
        int bestAnswers = 0;
        for (final JsonObject ask : store.table("asks")) {
            final JsonObject best = store.find("answers", "answer_id", Store.text(ask, "best_answer_id"));
            bestAnswers += best != null && userId.equals(Store.text(best, "user_id")) ? 1 : 0;
        }
        view.addProperty("award_contest_count", contestAwards);
        view.addProperty("award_collection_count", clippingAwards);
        view.addProperty("award_best_answer_count", bestAnswers);
        view.addProperty("award_count", contestAwards + clippingAwards + bestAnswers);
        view.addProperty("has_email", Store.text(user, "email") != null ? 1 : 0);

        final List<String> brandIds = store.relation("brand_like").rightsOf(userId);
        view.addProperty("brand", String.join(",", brandIds));
        final JsonArray brands = new JsonArray();
        for (final JsonObject brand : store.byIds("brands", "brand_id", brandIds)) {
            final JsonObject short_ = new JsonObject();
            short_.addProperty("brand_id", brand.get("brand_id").getAsInt());
            short_.add("brand_name", brand.get("brand_name"));
            brands.add(short_);
        }
        view.add("brands", brands);

        int published = 0;
        int drafts = 0;
        JsonObject recent = null;
        for (final JsonObject set : store.where("sets", "user_id", userId)) {
            if (Store.number(set, "draft") == 1) {
                drafts++;
            } else {
                published++;
                if (recent == null || String.valueOf(Store.text(set, "publish_time"))
                        .compareTo(String.valueOf(Store.text(recent, "publish_time"))) > 0) {
                    recent = set;
                }
            }
        }
        view.addProperty("sets_count", published);
        view.addProperty("sets_draft_count", drafts);
        if (recent != null) {
            final JsonObject set = new JsonObject();
            set.add("set_id", recent.get("set_id"));
            set.add("publish_time", recent.get("publish_time"));
            final JsonArray recentSets = new JsonArray();
            recentSets.add(set);
            view.add("recent_sets", recentSets);
        }

        if (full) {
            view.add("email", user.get("email"));
            view.add("android_push_device_id", user.get("android_push_device_id"));
            if (Store.text(user, "password") != null) {
                view.addProperty("password", "********");
            }
            for (final String flag : FLAGS) {
                if (!view.has(flag)) {
                    view.addProperty(flag, 1);
                }
            }
        }
        return view;
    }

    /** The settings form: only the keys sent change; account and nickname are checked first. */
    private static void update(final Call call, final JsonObject me) {
        final JsonObject errors = new JsonObject();
        final String account = call.param("account");
        if (call.params.containsKey("account")) {
            final JsonObject owner = call.store.find("users", "account", account);
            if (account == null || !ACCOUNT.matcher(account).matches()) {
                errors.addProperty("account", "IQON IDは半角英数字と_の3〜20文字で入力してください");
            } else if (owner != null && owner != me) {
                errors.addProperty("account", "このIQON IDは既に使われています");
            }
        }
        if (call.params.containsKey("nickname") && call.param("nickname") == null) {
            errors.addProperty("nickname", "ニックネームを入力してください");
        }
        if (errors.size() > 0) {
            final JsonObject body = new JsonObject();
            body.add("message", errors);
            throw new Call.Reply(400, body);
        }
        for (final Map.Entry<String, String> param : call.params.entrySet()) {
            final String key = param.getKey();
            if (FLAGS.contains(key) || key.equals("birthday_open") || key.equals("cover_image_uploaded")) {
                me.addProperty(key, "1".equals(param.getValue()) ? 1 : 0);
            } else if (Arrays.asList("account", "nickname", "comment", "cover_image_url").contains(key)) {
                me.addProperty(key, param.getValue());
            }
        }
        if (call.param("birth_year") != null && call.param("birth_month") != null && call.param("birth_day") != null) {
            me.addProperty("birthday", String.format("%04d/%02d/%02d", call.intParam("birth_year", 0),
                    call.intParam("birth_month", 0), call.intParam("birth_day", 0)));
        }
        if (call.param("push_weather_spot") != null) {
            final JsonObject spot = call.store.find("spots", "mets", call.param("push_weather_spot"));
            if (spot == null) {
                throw Call.error(404, "地域が見つかりません");
            }
            Weather.setSpot(me, spot);
        }
    }

    /** The multipart form: part file[icon] or file[cover_image] becomes the user's picture. */
    private static JsonElement upload(final Call call, final JsonObject me) {
        for (final Call.Part part : call.parts) {
            if (part.name == null || !part.name.matches("file\\[(icon|cover_image)\\]") || part.bytes.length == 0) {
                continue;
            }
            final String mode = part.name.substring(5, part.name.length() - 1);
            final String path = "/user/" + Store.text(me, "user_id") + "/" + mode + "_" + System.nanoTime() + ".jpg";
            call.store.images.put(path, part.bytes);
            if (mode.equals("icon")) {
                me.addProperty("image", "http://img.example" + path);
            } else {
                me.addProperty("cover_image_url", "http://img.example" + path);
                me.addProperty("cover_image_uploaded", 1);
            }
            return Call.results(view(call.store, me, null, true));
        }
        throw Call.error(400, "画像がありません");
    }
}
