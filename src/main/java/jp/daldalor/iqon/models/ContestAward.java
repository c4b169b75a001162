/*
 * Holds one contest award entry read from a JSON object at construction: contest titles, contest
 * and set ids, set title, rank name and a day string. The constructor hands the object to parse,
 * which fills the fields in a fixed order. The getters only return those values, and nothing
 * changes them afterward. Any field whose key is missing, null or unreadable stays null.
 */
package jp.daldalor.iqon.models;

import java.io.Serializable;

import org.json.JSONObject;

public class ContestAward implements Serializable {

    /**
     * Filled from contest_title; each collection* field is read from a contest_* key.
     */
    private String collectionTitle;
    private String collectionTitleShort;
    private String collectionTitlePresents;
    private String collectionId;
    private String setId;
    /**
     * Read from the sets_title key, not set_title.
     */
    private String setTitle;
    private String rankName;
    private String publishDay;

    public ContestAward(JSONObject jsonObject) {
        parse(jsonObject);
    }

    public String getCollectionTitle() {
        return collectionTitle;
    }

    public String getCollectionTitlePresents() {
        return collectionTitlePresents;
    }

    public String getCollectionTitleShort() {
        return collectionTitleShort;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getRankName() {
        return rankName;
    }

    public String getSetId() {
        return setId;
    }

    public String getSetTitle() {
        return setTitle;
    }

    public String getPublishDay() {
        return publishDay;
    }

    /**
     * A key that is absent or null leaves its field null. Because every read shares one try, any
     * exception stops the reading of later keys and is only printed.
     */
    private void parse(JSONObject jsonObject) {

        try {

            if (!jsonObject.isNull("contest_title")) {
                collectionTitle = jsonObject.getString("contest_title");
            }

            if (!jsonObject.isNull("contest_title_short")) {
                collectionTitleShort = jsonObject.getString("contest_title_short");
            }

            if (!jsonObject.isNull("contest_title_presents")) {
                collectionTitlePresents = jsonObject.getString("contest_title_presents");
            }

            if (!jsonObject.isNull("contest_id")) {
                collectionId = jsonObject.getString("contest_id");
            }

            if (!jsonObject.isNull("rank_name")) {
                rankName = jsonObject.getString("rank_name");
            }

            if (!jsonObject.isNull("set_id")) {
                setId = jsonObject.getString("set_id");
            }

            if (!jsonObject.isNull("sets_title")) {
                setTitle = jsonObject.getString("sets_title");
            }

            // Keeps the first 10 characters of update_time. A shorter value throws
            // StringIndexOutOfBoundsException, which is caught; since this is the last key, only
            // publishDay stays null.
            if (!jsonObject.isNull("update_time")) {
                publishDay = jsonObject.getString("update_time").substring(0, 10);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
