/*
 * Models one theme or contest entry read from JSON, and loads theme and upcoming-tag lists in the
 * background. The constructor parses the fields and derives a ThemeType from theme_type, the ids,
 * the tag and remaining_time. getRemainTimeString formats the remaining time for display.
 * loadThemes and loadUpcomingTags each start an AsyncTask that calls ApiRequest and builds a list
 * in doInBackground. Its onPostExecute then posts the list on the event bus as a
 * LoadThemeListEvent or LoadUpcomingTagListEvent.
 */
package jp.daldalor.iqon.models;

import android.os.AsyncTask;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.events.LoadThemeListEvent;
import jp.daldalor.iqon.events.LoadUpcomingTagListEvent;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Theme implements Serializable {

    public enum ThemeType {
        TYPE_CONTEST,
        TYPE_THEME,
        TYPE_TODAY_THEME,
    }

    /**
     * Values that the remaining_time type string is compared with. "closed" is never formatted;
     * instead it clears the theme type.
     */
    private static final String REMAIN_TIME_TYPE_DAY = "day";
    private static final String REMAIN_TIME_TYPE_HOUR = "hour";
    private static final String REMAIN_TIME_TYPE_MINUTE = "minute";
    private static final String REMAIN_TIME_TYPE_CLOSED = "closed";

    private ThemeType type;
    private String contestId;
    private String themeId;
    private String tag;
    private String caption;
    private String typeText;
    private String thumbnailUrl;
    private String remainTimeType;
    private int remainTime;
    private int entryCount;

    public Theme(JSONObject themeJSONObject) throws JSONException {
        parse(themeJSONObject);
    }

    public String getThemeId() {
        return themeId;
    }

    public ThemeType getType() {
        return type;
    }

    public String getCaption() {
        return caption;
    }

    public String getTypeText() {
        return typeText;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public String getTag() {
        return tag;
    }

    public String getContestId() {
        return contestId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Returns null when no remaining_time was parsed, or when its type matches none of minute,
     * hour or day (including "closed"). Otherwise it puts remainTime into that unit's template;
     * for example, type hour with time 5 uses the hour template with 5.
     */
    public String getRemainTimeString() {

        String text = null;
        if (remainTimeType == null) {
            return text;
        }
        switch (remainTimeType) {
            case REMAIN_TIME_TYPE_MINUTE:
                text = String.format("残り%d分", remainTime);
                break;
            case REMAIN_TIME_TYPE_HOUR:
                text = String.format("残り%d時間", remainTime);
                break;
            case REMAIN_TIME_TYPE_DAY:
                text = String.format("残り%d日", remainTime);
                break;
        }
        return text;
    }

    /**
     * Throws JSONException on a wrong-typed value, or when a remaining_time object lacks type or
     * time, because those inner reads are not guarded by isNull.
     */
    private void parse(JSONObject themeJSONObject) throws JSONException {

        if (!themeJSONObject.isNull("theme_id")) {
            themeId = themeJSONObject.getString("theme_id");
        } else {
            themeId = null;
        }

        if (!themeJSONObject.isNull("contest_id")) {
            contestId = themeJSONObject.getString("contest_id");
        } else {
            contestId = null;
        }

        if (!themeJSONObject.isNull("tag")) {
            tag = themeJSONObject.getString("tag");
        } else {
            tag = null;
        }


        // With theme_type present, 1 gives TYPE_TODAY_THEME and 2 gives TYPE_THEME, but only when
        // themeId and tag are both non-null; any other value gives null. Without theme_type, a
        // non-null contestId gives TYPE_CONTEST. For example, theme_type 2 with tag absent yields
        // null.
        if (!themeJSONObject.isNull("theme_type")) {

            int typeValue = themeJSONObject.getInt("theme_type");
            if (themeId == null || tag == null) {
                this.type = null;

            } else if (typeValue == 1) {
                this.type = ThemeType.TYPE_TODAY_THEME;

            } else if (typeValue == 2) {
                this.type = ThemeType.TYPE_THEME;

            } else {
                this.type = null;
            }

        } else {
            if (contestId != null) {
                this.type = ThemeType.TYPE_CONTEST;
            } else {
                this.type = null;
            }
        }

        if (!themeJSONObject.isNull("title")) {
            caption = themeJSONObject.getString("title");
        } else {
            caption = null;
        }

        if (!themeJSONObject.isNull("catch_copy")) {
            typeText = themeJSONObject.getString("catch_copy");
        } else {
            typeText = null;
        }

        if (!themeJSONObject.isNull("sets_count")) {
            entryCount = themeJSONObject.getInt("sets_count");
        } else {
            entryCount = 0;
        }

        if (!themeJSONObject.isNull("thumbnail_url")) {
            thumbnailUrl = themeJSONObject.getString("thumbnail_url");
        } else {
            thumbnailUrl = null;
        }

        // Parsed last, so a "closed" remaining time overrides whatever type was chosen above.
        if (!themeJSONObject.isNull("remaining_time")) {
            JSONObject remainingTimeJSONObject = themeJSONObject.getJSONObject("remaining_time");
            remainTimeType = remainingTimeJSONObject.getString("type");
            remainTime = remainingTimeJSONObject.getInt("time");

            if (remainTimeType.equals(REMAIN_TIME_TYPE_CLOSED)) {
                this.type = null;
            }
        }
    }

    public static void loadThemes() {
        ThemeListLoadTask themeListLoadTask = new ThemeListLoadTask();
        themeListLoadTask.execute();
    }

    public static void loadUpcomingTags() {
        UpcomingTagListLoadTask upcomingTagListLoadTask = new UpcomingTagListLoadTask();
        upcomingTagListLoadTask.execute();
    }

    private static class ThemeListLoadTask extends AsyncTask<Void, Void, ArrayList<Theme>> {

        /**
         * Returns an empty list on a non-OK response or when results is missing. The catch sits
         * outside the loop, so a theme whose parse throws ends the loop, and the themes already
         * added are still returned.
         */
        private ArrayList<Theme> getThemeList() {

            ArrayList<Theme> themes = new ArrayList<>();

            try {

                ApiRequest apiRequest = new ApiRequest();
                apiRequest.setPath("theme/get_theme/");
                apiRequest.execute();

                if (apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    JSONObject response = apiRequest.getJSONResponse();

                    if (!response.isNull("results")) {

                        JSONArray results = response.getJSONArray("results");
                        int resultsCount = results.length();

                        for (int i = 0; i < resultsCount; i++) {

                            JSONObject themeJsonObject = results.getJSONObject(i);
                            themes.add(new Theme(themeJsonObject));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return themes;
        }

        @Override
        protected ArrayList<Theme> doInBackground(Void... params) {

            return getThemeList();
        }

        /**
         * Posts the event even when the list is empty, so subscribers also hear about loads that
         * found nothing or failed.
         */
        @Override
        protected void onPostExecute(ArrayList<Theme> themes) {

            LoadThemeListEvent themeListEvent = new LoadThemeListEvent();
            themeListEvent.setThemes(themes);

            BusHolder.get().post(themeListEvent);
        }
    }

    /**
     * Collects the tag string of each result from the tag ranking path. On an exception it returns
     * the tags read so far; on a non-OK response or missing results it returns an empty list.
     */
    private static class UpcomingTagListLoadTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... params) {

            ArrayList<String> tags = new ArrayList<>();

            try {

                ApiRequest apiRequest = new ApiRequest();

                apiRequest.setPath("tag/search_ranking");
                apiRequest.execute();

                if (apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    JSONObject response = apiRequest.getJSONResponse();

                    if (!response.isNull("results")) {
                        JSONArray results = response.getJSONArray("results");

                        int size = results.length();

                        for (int i = 0; i < size; i++) {

                            JSONObject tagObject = results.getJSONObject(i);
                            tags.add(tagObject.getString("tag"));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return tags;
        }

        /**
         * Posts the event however many tags were found, including none.
         */
        @Override
        protected void onPostExecute(ArrayList<String> tags) {

            LoadUpcomingTagListEvent tagListEvent = new LoadUpcomingTagListEvent();
            tagListEvent.setTags(tags);

            BusHolder.get().post(tagListEvent);
        }
    }
}
