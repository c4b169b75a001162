package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in web API (not part of the app): the activity feed (api.md §5 K, B14). Each row of the
 * feedback table is one entry for one user (user_id) in the "user" or "item" list, newest first by
 * update_time (epoch seconds). Reading a list's first page marks it seen; the activity count is
 * what came after. Other families add entries with Feedback.add.
 */
final class Feedback implements Family {

    @Override
    public void routes(final Router router) {
        router.add("GET", "/feedback/(user|item)", call -> {
            final String list = call.arg(0);
            final JsonObject user = call.store.find("users", "user_id", call.param("user_id"));
            if (user == null) {
                throw Call.error(404, "ユーザーが見つかりません");
            }
            final List<JsonObject> entries = entries(call.store, Store.text(user, "user_id"), list);
            if (call.intParam("page", 1) == 1) {
                user.addProperty("feedback_seen_" + list, System.currentTimeMillis() / 1000);
            }
            return call.page(entries, 20);
        });
        router.add("GET", "/activity/activity_count", call -> {
            final JsonObject user = call.store.find("users", "user_id", call.param("user_id"));
            if (user == null) {
                throw Call.error(404, "ユーザーが見つかりません");
            }
            final JsonObject count = new JsonObject();
            final int users = unseen(call.store, user, "user");
            final int items = unseen(call.store, user, "item");
            count.addProperty("total", users + items);
            count.addProperty("user", users);
            count.addProperty("item", items);
            return Call.results(count);
        });
        router.add("GET", "/notification/log/add", call -> {
            final JsonObject log = new JsonObject();
            log.addProperty("user_id", call.param("user_id"));
            log.addProperty("device_flag", call.param("device_flag"));
            log.addProperty("options", call.param("options"));
            log.addProperty("time", System.currentTimeMillis() / 1000);
            call.store.table("notification_logs").add(log);
            return new JsonObject();
        });
        // tests only (the app never reads it): the push-open logs kept, oldest first
        router.add("GET", "/notification/log", call -> Call.results(call.store.table("notification_logs")));
    }

    /** Adds an entry to a user's list ("user" or "item"); event_value gets its time. */
    static JsonObject add(final Store store, final String userId, final String list, final int eventType,
            final JsonObject eventValue) {
        final JsonObject entry = new JsonObject();
        entry.addProperty("feedback_id", Integer.parseInt(store.nextId("feedback", "feedback_id")));
        entry.addProperty("user_id", userId);
        entry.addProperty("list", list);
        entry.addProperty("event_type", eventType);
        entry.addProperty("update_time", System.currentTimeMillis() / 1000);
        eventValue.addProperty("time", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(new Date()));
        entry.add("event_value", eventValue);
        store.table("feedback").add(entry);
        return entry;
    }

    private static List<JsonObject> entries(final Store store, final String userId, final String list) {
        final List<JsonObject> entries = new ArrayList<JsonObject>();
        for (final JsonObject entry : store.where("feedback", "user_id", userId)) {
            if (list.equals(Store.text(entry, "list"))) {
                entries.add(entry);
            }
        }
        Collections.sort(entries, (a, b) -> Long.compare(b.get("update_time").getAsLong(), a.get("update_time").getAsLong()));
        return entries;
    }

    private static int unseen(final Store store, final JsonObject user, final String list) {
        final long seen = user.has("feedback_seen_" + list) ? user.get("feedback_seen_" + list).getAsLong() : 0;
        int count = 0;
        for (final JsonObject entry : entries(store, Store.text(user, "user_id"), list)) {
            if (entry.get("update_time").getAsLong() > seen) {
                count++;
            }
        }
        return count;
    }
}
