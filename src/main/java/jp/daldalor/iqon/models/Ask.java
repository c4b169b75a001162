/*
 * Question model parsed once from a server JSON object in the constructor, with nested user, item
 * and best-answer parts built from the AskCommon types and BestAnswerInfo. Optional keys fall back
 * to empty strings, zero, false or null, and after construction only isLike can change. Both Ask
 * and BestAnswerInfo implement Serializable, as do the AskCommon types they hold.
 */
package jp.daldalor.iqon.models;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class Ask extends jp.daldalor.iqon.models.AskCommon implements Serializable {
    public enum AskStatus {OPEN, CLOSED, SOLVED}

    private String askId;
    private AskStatus status;
    private String publishTime;
    private int answerCount;
    private String askBody;
    /**
     * Starts as an empty list, so getTags never returns null, even when tags are absent or parsing
     * fails.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private AskUserInfo userInfo;
    private AskItemInfo itemInfo;
    private BestAnswerInfo bestAnswer;
    private int favoriteCount;
    private boolean isLike;

    public Ask(JSONObject askJson) {
        parse(askJson);
    }

    public String getAskId() {
        return askId;
    }

    public AskStatus getStatus() {
        return status;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public boolean isLike() {
        return isLike;
    }

    public String getAskBody() {
        return askBody;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    @Nullable
    public AskUserInfo getUserInfo() {
        return userInfo;
    }

    @Nullable
    public AskItemInfo getItemInfo() {
        return itemInfo;
    }

    @Nullable
    public BestAnswerInfo getBestAnswer() {
        return bestAnswer;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    /**
     * Required keys use getString: if ask_id or status is missing, the JSONException is caught and
     * printed, leaving every later field at its Java default (null, 0, false) while fields set
     * earlier keep their values.
     */
    private void parse(JSONObject askJson) {
        try {
            askId = askJson.getString("ask_id");
            // Matching is exact and lowercase; any other text, such as "Open" or "solved", becomes
            // SOLVED.
            switch (askJson.getString("status")) {
                case "open":
                    status = AskStatus.OPEN;
                    break;
                case "closed":
                    status = AskStatus.CLOSED;
                    break;
                default:
                    status = AskStatus.SOLVED;
                    break;
            }
            publishTime = askJson.optString("time", "");
            answerCount = askJson.optInt("answer_count", 0);
            askBody = askJson.optString("body", "");
            // isNull is true for a missing key and for JSON null, and either leaves tags empty;
            // "a,b" gives [a, b], while an empty string gives one empty tag because split returns
            // [""].
            if (!askJson.isNull("tags")) {
                String tags_string = askJson.getString("tags");
                Collections.addAll(tags, tags_string.split(","));
            }
            // Nested objects stay null when their key is absent, matching the Nullable getters.
            if (!askJson.isNull("user_info")) {
                userInfo = new AskUserInfo(askJson.getJSONObject("user_info"));
            }
            if (!askJson.isNull("item_info")) {
                itemInfo = new AskItemInfo(askJson.getJSONObject("item_info"));
            }
            if (!askJson.isNull("best_answer_info")) {
                bestAnswer = new BestAnswerInfo(askJson.getJSONObject("best_answer_info"));
            }
            favoriteCount = askJson.optInt("favorite_count", 0);
            // Integer flag: any non-zero value such as 1 means liked, and 0 or a missing key means
            // not liked.
            isLike = askJson.optInt("is_like", 0) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Best answer attached to a question; unlike in Ask, every key is optional here, and
     * favoriteCount is kept as raw text.
     */
    public static class BestAnswerInfo implements Serializable {
        private String answerId;
        private String askId;
        private String answerBody;
        private ArrayList<String> tags = new ArrayList<>();
        private AskUserInfo userInfo;
        private AskSetInfo setInfo;
        private AskItemInfo itemInfo;
        private String publishTime;
        private String favoriteCount;

        public BestAnswerInfo(JSONObject answerJson) {
            parse(answerJson);
        }

        public String getAnswerId() {
            return answerId;
        }

        public String getAskId() {
            return askId;
        }

        public String getAnswerBody() {
            return answerBody;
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

        /**
         * Null when item_info is absent, like the other nested getters.
         */
        public AskItemInfo getItemInfo() {
            return itemInfo;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public String getFavoriteCount() {
            return favoriteCount;
        }

        private void parse(JSONObject answerJson) {
            try {
                answerId = answerJson.optString("answer_id", "");
                // With no fallback given, optString still returns an empty string for a missing
                // key.
                askId = answerJson.optString("ask_id");
                answerBody = answerJson.optString("body", "");
                if (!answerJson.isNull("tags")) {
                    String tags_string = answerJson.getString("tags");
                    Collections.addAll(tags, tags_string.split(","));
                }
                publishTime = answerJson.optString("time", "");
                // Stays a string, unlike the int counts in Ask and AskComment; a missing key gives
                // "".
                favoriteCount = answerJson.optString("favorite_count", "");
                if (!answerJson.isNull("user_info")) {
                    userInfo = new AskUserInfo(answerJson.getJSONObject("user_info"));
                }
                // The set comes from sets_info; a value that is not an object throws and leaves
                // item_info unparsed.
                if (!answerJson.isNull("sets_info")) {
                    setInfo = new AskSetInfo(answerJson.getJSONObject("sets_info"));
                }
                if (!answerJson.isNull("item_info")) {
                    itemInfo = new AskItemInfo(answerJson.getJSONObject("item_info"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
