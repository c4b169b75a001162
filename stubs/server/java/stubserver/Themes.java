package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in web API (not part of the app): what the editor offers to make a set for (api.md §5 J1–J7):
 * themes, contests, templates and the ranking of tags.
 *
 * <p>A theme row has theme_type 1 (a day's theme) or 2 (a theme running until its end_time); the
 * day's theme without an end_time is today's, which ends at midnight. A contest is open while its
 * status is 0. A template row holds its slots (layouts, type "placeholder" and "id" 0 for one the user
 * fills) and the contest it belongs to; its popularity is the number of published sets made with it.
 */
final class Themes implements Family {

    @Override
    public void routes(final Router router) {
        router.add("GET", "/theme", call -> {
            final List<JsonObject> themes = new ArrayList<JsonObject>();
            for (final JsonObject theme : call.store.table("themes")) {
                if ((call.param("theme_type") == null || call.param("theme_type").equals(Store.text(theme, "theme_type")))
                        && ("1".equals(call.param("closed_flag")) || open(theme))) {
                    final JsonObject data = theme.deepCopy();
                    final JsonArray sets = new JsonArray();
                    for (final JsonObject set : Sets.published(call.store)) {
                        if (sets.size() < call.intParam("sets_limit", 4) && Sets.tags(set).contains(Store.text(theme, "tag"))) {
                            final JsonObject entry = new JsonObject();
                            entry.add("set_id", set.get("set_id"));
                            entry.add("images", Items.images("sets", Store.text(set, "set_id")));
                            sets.add(entry);
                        }
                    }
                    data.add("sets", sets);
                    themes.add(data);
                }
            }
            Collections.reverse(themes);
            return call.page(themes, 10);
        });
        router.add("GET", "/theme/get_theme", call -> {
            final List<JsonObject> themes = new ArrayList<JsonObject>();
            for (final JsonObject theme : call.store.table("themes")) {
                if (open(theme)) {
                    themes.add(entry(call.store, theme, theme));
                }
            }
            for (final JsonObject contest : call.store.where("contests", "status", "0")) {
                final JsonObject entry = new JsonObject();
                for (final String key : new String[] {"contest_id", "title", "tag", "catch_copy"}) {
                    entry.add(key, contest.get(key));
                }
                entry.add("thumbnail_url", contest.get("grid_image_url"));
                themes.add(entry(call.store, entry, contest));
            }
            return Call.results(themes);
        });
        router.add("GET", "/tag/search_ranking", call -> {
            final List<JsonObject> tags = new ArrayList<JsonObject>();
            for (final Map.Entry<String, Integer> count : Sets.tagCounts(call.store).entrySet()) {
                final JsonObject tag = new JsonObject();
                tag.addProperty("tag", count.getKey());
                tag.addProperty("count", count.getValue());
                tags.add(tag);
            }
            return call.page(tags, 10);
        });
        router.add("GET", "/contest", call -> {
            final List<JsonObject> contests = call.param("status") == null
                    ? call.store.table("contests") : call.store.where("contests", "status", call.param("status"));
            return Call.results(contests);
        });
        router.add("GET", "/contest/{id}", call -> {
            final JsonObject contest = call.store.find("contests", "contest_id", call.arg(0));
            if (contest == null) {
                throw Call.error(404, "コンテストが見つかりません");
            }
            return Call.results(contest);
        });
        router.add("GET", "/template", call -> {
            final List<JsonObject> templates = new ArrayList<JsonObject>();
            for (final JsonObject template : call.store.table("templates")) {
                if (call.param("contest_id") == null || call.param("contest_id").equals(Store.text(template, "contest_id"))) {
                    final JsonObject entry = new JsonObject();
                    entry.add("template_id", template.get("template_id"));
                    entry.add("contest_id", template.get("contest_id"));
                    entry.addProperty("sets_count", call.store.where("sets", "template_id", Store.text(template, "template_id")).size());
                    entry.addProperty("trend", Store.number(template, "trend"));
                    templates.add(entry);
                }
            }
            Collections.reverse(templates);
            if ("score".equals(call.param("sort"))) {
                Collections.sort(templates, (a, b) -> Store.number(b, "sets_count") - Store.number(a, "sets_count"));
            } else if ("1".equals(call.param("trend"))) {
                Collections.sort(templates, (a, b) -> Store.number(b, "trend") - Store.number(a, "trend"));
            }
            return call.page(templates, 30);
        });
        router.add("GET", "/template/{tid}", call -> {
            final JsonObject template = call.store.find("templates", "template_id", call.arg(0));
            if (template == null) {
                throw Call.error(404, "テンプレートが見つかりません");
            }
            return Call.results(template);
        });
    }

    /** Today's theme: the day's theme that has no end yet, or null. */
    static JsonObject today(final Store store) {
        for (final JsonObject theme : store.table("themes")) {
            if (Store.number(theme, "theme_type") == 1 && Store.text(theme, "end_time") == null) {
                return theme;
            }
        }
        return null;
    }

    private static boolean open(final JsonObject theme) {
        return Store.text(theme, "end_time") == null || Store.text(theme, "end_time").compareTo(Sets.now()) > 0;
    }

    /** A theme or contest as Theme reads it, with its sets count (by tag, or entered in the contest) and the time left. */
    private static JsonObject entry(final Store store, final JsonObject entry, final JsonObject source) {
        final JsonObject view = entry.deepCopy();
        int count = 0;
        for (final JsonObject set : Sets.published(store)) {
            final String contestId = Store.text(source, "contest_id");
            count += (contestId != null ? contestId.equals(Store.text(set, "contest_id")) : Sets.tags(set).contains(Store.text(source, "tag"))) ? 1 : 0;
        }
        view.addProperty("sets_count", count);
        view.add("remaining_time", remaining(Store.text(source, "end_time")));
        return view;
    }

    /** {type: day|hour|minute|closed, time} until the end time, or until midnight without one. */
    private static JsonObject remaining(final String endTime) {
        final Calendar end = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
        if (endTime == null) {
            end.add(Calendar.DATE, 1);
            end.set(Calendar.HOUR_OF_DAY, 0);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
        } else {
            try {
                end.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN).parse(endTime));
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        final long minutes = (end.getTimeInMillis() - System.currentTimeMillis()) / 60000;
        final JsonObject remaining = new JsonObject();
        remaining.addProperty("type", minutes <= 0 ? "closed" : minutes >= 1440 ? "day" : minutes >= 60 ? "hour" : "minute");
        remaining.addProperty("time", minutes <= 0 ? 0 : minutes >= 1440 ? minutes / 1440 : minutes >= 60 ? minutes / 60 : minutes);
        return remaining;
    }
}
