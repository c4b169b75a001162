/*
 * Holds one contest's id, title and two image URLs, filled once from a JSON object in the
 * constructor, plus static helpers that build the contest web addresses; the getters only return
 * what parse stored.
 */
package jp.daldalor.iqon.models;

import java.io.Serializable;

import org.json.JSONObject;

public class Contest implements Serializable {

    public static String getContestListWebUrl() {
        return "http://www.fashion-app.example/contest/backnumbers/";
    }

    /**
     * Puts the id between fixed path segments, so "42" gives .../contest/42/; a null id puts the
     * text null into the path.
     */
    public static String buildContestUrl(String contest_id) {
        return "http://www.fashion-app.example/contest/" + contest_id + "/";
    }

    private String contestId;
    private String title;
    private String topImageUrl;
    private String gridImageUrl;

    public Contest(JSONObject contestJSONObject) {
        parse(contestJSONObject);
    }

    public String getContestId() {
        return contestId;
    }

    public String getTitle() {
        return title;
    }

    public String getTopImageUrl() {
        return topImageUrl;
    }

    public String getGridImageUrl() {
        return gridImageUrl;
    }

    /**
     * Reads each key only when it is present and non-null, otherwise the field stays null. All
     * reads share one try, so an exception, including the NullPointerException from a null object,
     * is only printed and leaves every later field null.
     */
    private void parse(JSONObject contestJSONObject) {

        try {

            if (!contestJSONObject.isNull("contest_id")) {
                this.contestId = contestJSONObject.getString("contest_id");
            }

            if (!contestJSONObject.isNull("title")) {
                this.title = contestJSONObject.getString("title");
            }

            if (!contestJSONObject.isNull("top_image_url")) {
                this.topImageUrl = contestJSONObject.getString("top_image_url");
            }

            if (!contestJSONObject.isNull("grid_image_url")) {
                this.gridImageUrl = contestJSONObject.getString("grid_image_url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
