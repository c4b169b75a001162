package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in web API (not part of the app): accounts and sessions (api.md §5 A): sign-up with the API
 * token header (with e-mail, or a social account), login by e-mail (or IQON ID) and password, by a
 * social account or by login token, logout, e-mail and password changes, social connect and
 * disconnect, the push token, and the premium check and register (a registered purchase makes the
 * user premium; a purchase token already used answers 403).
 */
final class Accounts implements Family {

    /** Social login mode → the user row's key for that account's id. */
    private static final Map<String, String> SOCIAL_KEYS = new HashMap<String, String>();

    static {
        SOCIAL_KEYS.put("twitter", "tw_id");
        SOCIAL_KEYS.put("facebook", "fb_id");
        SOCIAL_KEYS.put("line", "line_id");
        SOCIAL_KEYS.put("google", "google_id");
    }

    @Override
    public void routes(final Router router) {
        router.add("POST", "/api/v2/login", call -> {
            if (call.param("email") == null || call.param("password") == null) {
                throw Call.error(400, "メールアドレスとパスワードを入力してください");
            }
            JsonObject user = byEmail(call.store, call.param("email"));
            if (user == null) {
                user = call.store.find("users", "account", call.param("email"));
            }
            if (user == null || !call.param("password").equals(Store.text(user, "password"))) {
                throw Call.error(400, "メールアドレスまたはパスワードが正しくありません");
            }
            return wrapped(call.store.openSession(Store.text(user, "user_id")));
        });
        router.add("POST", "/api/v2/login_by_login_token", call -> {
            final String userId = call.store.loginTokenUser(call.param("login_token"));
            if (userId == null) {
                throw Call.error(400, "ログインしなおしてください");
            }
            return Call.results(call.store.openSession(userId));
        });
        router.add("POST", "/api/v2/login/social/{mode}", call -> {
            final String key = socialKey(call, call.arg(0));
            final JsonObject user = call.store.find("users", key, call.param(key));
            if (user == null) {
                throw Call.error(404, "このアカウントで登録しているユーザーはいません");
            }
            if (call.param("tw_screen_name") != null) {
                user.addProperty("tw_screen_name", call.param("tw_screen_name"));
            }
            return wrapped(call.store.openSession(Store.text(user, "user_id")));
        });
        router.add("POST", "/api/v2/user/{uid}/social/(connect|disconnect)/{mode}", call -> {
            final JsonObject user = Users.find(call, call.arg(0));
            final String key = socialKey(call, call.arg(2));
            final JsonObject owner = call.store.find("users", key, call.param(key));
            if (call.arg(1).equals("connect")) {
                if (owner != null && owner != user) {
                    throw Call.error(403, "このアカウントは他のユーザーと連携済みです");
                }
                user.addProperty(key, call.param(key));
                if (call.param("tw_screen_name") != null) {
                    user.addProperty("tw_screen_name", call.param("tw_screen_name"));
                }
            } else {
                if (owner != user) {
                    throw Call.error(400, "このアカウントとは連携していません");
                }
                user.remove(key);
                if (key.equals("tw_id")) {
                    user.remove("tw_screen_name");
                }
            }
            return new JsonObject();
        });
        router.add("POST", "/v2/user/melmagauser", call -> {
            if (!Store.text(call.store.object("settings"), "api_client_code").equals(call.header("X-IQON-API-TOKEN"))) {
                throw Call.error(403, "不正なリクエストです");
            }
            if (call.param("nickname") == null) {
                throw Call.error(400, "ニックネームを入力してください");
            }
            checkEmail(call, call.param("email"), null);
            final JsonObject user = new JsonObject();
            final String userId = call.store.nextId("users", "user_id");
            user.addProperty("user_id", userId);
            user.addProperty("account", "user" + userId);
            user.addProperty("nickname", call.param("nickname"));
            // no password yet: the settings screen registers one (first_email_password)
            user.addProperty("email", call.param("email"));
            user.addProperty("register_device_flag", call.param("register_device_flag"));
            user.addProperty("identification", call.param("identification"));
            for (final String key : SOCIAL_KEYS.values()) {
                if (call.param(key) != null) {
                    if (call.store.find("users", key, call.param(key)) != null) {
                        throw Call.error(403, "このアカウントは他のユーザーと連携済みです");
                    }
                    user.addProperty(key, call.param(key));
                }
            }
            if (call.param("tw_screen_name") != null) {
                user.addProperty("tw_screen_name", call.param("tw_screen_name"));
            }
            call.store.table("users").add(user);
            return Call.results(call.store.openSession(userId));
        });
        router.add("POST", "/api/v2/logout", call -> {
            call.store.closeSession(call.cookie("iqon_session"));
            return new JsonObject();
        });
        router.add("POST", "/api/v2/user/{uid}/first_email_password", call -> {
            final JsonObject me = call.requireUser(call.arg(0));
            checkEmail(call, call.param("email"), me);
            checkPassword(call.param("password"));
            me.addProperty("email", call.param("email"));
            me.addProperty("password", call.param("password"));
            return new JsonObject();
        });
        router.add("POST", "/api/v2/user/{uid}/password", call -> {
            final JsonObject me = call.requireUser(call.arg(0));
            if (call.param("password_old") == null || !call.param("password_old").equals(Store.text(me, "password"))) {
                throw Call.error(400, "現在のパスワードが正しくありません");
            }
            checkPassword(call.param("password_new"));
            me.addProperty("password", call.param("password_new"));
            return new JsonObject();
        });
        router.add("POST", "/api/v2/user/{uid}/email_tmp", call -> {
            final JsonObject me = call.requireUser(call.arg(0));
            checkEmail(call, call.param("email_tmp"), me);
            // the new address takes over once the user follows the link mailed to it
            me.addProperty("email_tmp", call.param("email_tmp"));
            return new JsonObject();
        });
        router.add("POST", "/api/v2/current_user_email", call -> {
            final JsonObject body = new JsonObject();
            body.add("email", call.requireUser().get("email"));
            return body;
        });
        router.add("POST", "/v2/user/{uid}/email_auto_password", call -> {
            final JsonObject me = call.requireUser(call.arg(0));
            checkEmail(call, call.param("email"), me);
            me.addProperty("email", call.param("email"));
            if (Store.text(me, "password") == null) {
                // a password is made for the user and sent to the address
                me.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
            }
            return new JsonObject();
        });
        router.add("POST", "/v2/user_update/{uid}", call -> {
            final JsonObject user = Users.find(call, call.arg(0));
            if (call.param("android_push_device_id") == null) {
                throw Call.error(400, "android_push_device_id is required");
            }
            user.addProperty("android_push_device_id", call.param("android_push_device_id"));
            return new JsonObject();
        });
        router.add("GET", "/api/v2/user/{uid}/premium/check/android", call -> {
            final JsonObject me = call.requireUser(call.arg(0));
            final JsonObject premium = new JsonObject();
            premium.addProperty("premium_flag", Store.number(me, "premium_flag"));
            return Call.results(premium);
        });
        router.add("POST", "/api/v2/user/{uid}/premium/register/android", call -> {
            final JsonObject me = call.requireUser(call.arg(0));
            final String token = call.param("android_purchase_token");
            if (token == null || call.param("android_purchase_product_id") == null) {
                throw Call.error(400, "購入情報がありません");
            }
            if (call.store.find("purchases", "android_purchase_token", token) != null) {
                throw Call.error(403, "この購入は既に登録されています");
            }
            final JsonObject purchase = new JsonObject();
            purchase.addProperty("user_id", Store.text(me, "user_id"));
            purchase.addProperty("android_purchase_product_id", call.param("android_purchase_product_id"));
            purchase.addProperty("android_purchase_token", token);
            call.store.table("purchases").add(purchase);
            me.addProperty("premium_flag", 1);
            final JsonObject premium = new JsonObject();
            premium.addProperty("premium_flag", 1);
            return Call.results(premium);
        });
    }

    /** Login answers nest the session under "user". */
    private static JsonObject wrapped(final JsonObject session) {
        final JsonObject body = new JsonObject();
        body.add("user", Call.results(session));
        return body;
    }

    private static String socialKey(final Call call, final String mode) {
        final String key = SOCIAL_KEYS.get(mode);
        if (key == null) {
            throw Call.error(404, "not found: " + mode);
        }
        if (call.param(key) == null || call.param("id_hash") == null) {
            throw Call.error(400, "アカウント情報がありません");
        }
        return key;
    }

    private static JsonObject byEmail(final Store store, final String email) {
        for (final JsonObject user : store.table("users")) {
            if (email.equalsIgnoreCase(Store.text(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    /** A well-formed address that no other user has. */
    private static void checkEmail(final Call call, final String email, final JsonObject me) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw Call.error(400, "メールアドレスが正しくありません");
        }
        final JsonObject owner = byEmail(call.store, email);
        if (owner != null && owner != me) {
            throw Call.error(400, "このメールアドレスは既に登録されています");
        }
    }

    private static void checkPassword(final String password) {
        if (password == null || password.length() < 6) {
            throw Call.error(400, "パスワードは6文字以上で入力してください");
        }
    }
}
