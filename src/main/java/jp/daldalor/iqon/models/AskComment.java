/*
 * Answer to a question, parsed once from server JSON in the constructor as Ask is, but also
 * carrying a set plus delete and best-answer flags. The setters for isLike, isDeleted and
 * favoriteCount let a held instance be updated without reparsing.
 */
package jp.daldalor.iqon.models;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class AskComment extends jp.daldalor.iqon.models.AskCommon {
    private String answerAId;
    private String askId;
    private String body;
    private ArrayList<String> tags = new ArrayList<>();
    private AskUserInfo userInfo;
    private AskSetInfo setInfo;
    private AskItemInfo itemInfo;
    private String publishTime;
    private int favoriteCount;
    private boolean isLike;
    private boolean isDeleted;
    private boolean isBestAnswer;

    public AskComment(JSONObject commentJson) {
        parse(commentJson);
    }

    public String getAnswerAId() {
        return answerAId;
    }

    public String getAskId() {
        return askId;
    }

    public String getBody() {
        return body;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    @Nullable
    public AskUserInfo getUserInfo() {
        return userInfo;
    }

    @Nullable
    public AskSetInfo getSetInfo() {
        return setInfo;
    }

    @Nullable
    public AskItemInfo getItemInfo() {
        return itemInfo;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public boolean isLike() {
        return isLike;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isBestAnswer() {
        return isBestAnswer;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    /**
     * Only answer_id is required: without it getString throws before anything else is read, so all
     * fields keep their defaults and the error is only printed.
     */
    private void parse(JSONObject commentJson) {
        try {
            answerAId = commentJson.getString("answer_id");
            askId = commentJson.optString("ask_id", "");
            body = commentJson.optString("body", "");
            // Unlike Ask, tags are split even when the key is missing: optString returns "" and
            // "".split(",") gives [""], so the list holds one empty tag.
            String tags_string = commentJson.optString("tags", "");
            Collections.addAll(tags, tags_string.split(","));
            if (!commentJson.isNull("user_info")) {
                userInfo = new AskUserInfo(commentJson.getJSONObject("user_info"));
            }
            if (!commentJson.isNull("sets_info")) {
                setInfo = new AskSetInfo(commentJson.getJSONObject("sets_info"));
            }
            if (!commentJson.isNull("item_info")) {
                itemInfo = new AskItemInfo(commentJson.getJSONObject("item_info"));
            }
            publishTime = commentJson.optString("time", "");
            // A missing favorite_count gives 0; setFavoriteCount may later replace it.
            favoriteCount = commentJson.optInt("favorite_count", 0);
            isLike = commentJson.optInt("is_like", 0) != 0;
            // Integer flags: 0 or a missing key means false, and any other number means true.
            isDeleted = commentJson.optInt("delete_flag", 0) != 0;
            isBestAnswer = commentJson.optInt("best_answer_flag", 0) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
