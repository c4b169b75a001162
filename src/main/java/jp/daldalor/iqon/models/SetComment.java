/*
 * Builds a comment tree from a JSON object. The constructor passes the object to parse, which
 * copies each non-null key into a field and then builds one SetComment per element of
 * child_comments, so replies nest as deep as the JSON does. All values are read once at
 * construction, and the getters only return them. Parse exceptions are printed and swallowed, so a
 * partly filled instance is still returned.
 */
package jp.daldalor.iqon.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetComment implements Serializable {
    
    private String commentId;
    private String parentCommentId;
    private String comment;
    private String createTime;
    private int deleteFlag;
    private ArrayList<SetComment> childCommentList;
    private String userId;
    private String account;
    private String nickname;
    private String userProfileImageUrl;

    public SetComment(JSONObject commentJSONObject) {
        parse(commentJSONObject);
    }

    public String getCommentId() {
        return commentId;
    }

    public String getParentCommentId() {
        return parentCommentId;
    }

    /**
     * Prefers the nickname and falls back to the account name; returns null when both keys were
     * absent or JSON-null.
     */
    public String getUserName() {
        return nickname != null ? nickname : account;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getComment() {
        return comment;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    public ArrayList<SetComment> getChildCommentList() {
        return childCommentList;
    }

    /**
     * Each read is guarded by isNull, so a missing or JSON-null key leaves its field at the Java
     * default (null, or 0 for deleteFlag) instead of throwing.
     */
    private void parse(JSONObject commentJSONObject) {
        try {
            if (!commentJSONObject.isNull("comment_id")) {
                commentId = commentJSONObject.getString("comment_id");
            }
            if (!commentJSONObject.isNull("parent_comment_id")) {
                parentCommentId = commentJSONObject.getString("parent_comment_id");
            }
            if (!commentJSONObject.isNull("comment")) {
                comment = commentJSONObject.getString("comment");
            }
            if (!commentJSONObject.isNull("create_time")) {
                createTime = commentJSONObject.getString("create_time");
            }
            if (!commentJSONObject.isNull("delete_flag")) {
                deleteFlag = commentJSONObject.getInt("delete_flag");
            }
            if (!commentJSONObject.isNull("user_id")) {
                userId = commentJSONObject.getString("user_id");
            }
            if (!commentJSONObject.isNull("account")) {
                account = commentJSONObject.getString("account");
            }
            if (!commentJSONObject.isNull("nickname")) {
                nickname = commentJSONObject.getString("nickname");
            }
            // The profile image is the image_link_s entry nested under image_links; if either
            // level is missing the URL stays null.
            if (!commentJSONObject.isNull("image_links")) {
                JSONObject imageLinks = commentJSONObject.getJSONObject("image_links");
                if (!imageLinks.isNull("image_link_s")) {
                    userProfileImageUrl = imageLinks.getString("image_link_s");
                }
            }

            // Created only after every scalar field is read, so an exception earlier in parse
            // leaves it null. Once this line runs it is empty, not null, when child_comments is
            // absent or empty.
            childCommentList = new ArrayList<>();
            if (!commentJSONObject.isNull("child_comments")) {
                JSONArray childCommentArray = commentJSONObject.getJSONArray("child_comments");
                if (childCommentArray.length() > 0) {
                    for (int i = 0; i < childCommentArray.length(); ++i) {
                        // Each child goes through the same constructor, so its own child_comments
                        // are parsed in turn.
                        childCommentList.add(new SetComment(childCommentArray.getJSONObject(i)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
