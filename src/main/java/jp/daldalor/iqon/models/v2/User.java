/*
 * Holds a user's profile parsed from one API JSON object, and fetches such a profile in the
 * background. The constructor runs parse, which reads the two required ids first and then reads
 * each optional key only when it is present and non-null, so missing data leaves Java defaults
 * (null, 0, false). find starts a UserLoadTask that calls the user endpoint on a worker thread. On
 * the main thread the task then wraps the first result in a User and posts a LoadUserV2Event on
 * the shared bus, so callers get the profile only by listening on that bus. Only the follow flag
 * has a setter.
 */
package jp.daldalor.iqon.models.v2;

import android.os.AsyncTask;

import java.io.Serializable;
import java.util.HashMap;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.LoadUserV2Event;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ユーザ情報を扱うModel
 *
 */
public class User implements Serializable {

    private String userId;
    private String nickname;
    private String profileImageUrl;
    private String profileLargeImageUrl;
    private String coverImageUrl;
    private String comment;
    private String account;
    private String fbId;
    private String facebookUrl;
    private String twId;
    private String twitterAccount;
    private String googleId;
    private String lineId;
    private int setsCount;
    private int followingCount;
    private int followerCount;
    private int awardContestCount;
    private int awardClippingCount;
    private int awardBestAnswerCount;
    private int likeSetsCount;
    private int likeClippingCount;
    private boolean isAuthorized;
    private boolean isFollow;
    private boolean isFollowed;
    private boolean hasEmail;
    private int draftSetsCount;
    private HashMap<String, String> brandList;

    /**
     * parse catches every exception, so malformed JSON still yields a User holding whatever was
     * read before the failure. For example, a missing "account" key leaves everything after userId
     * unset.
     */
    public User(JSONObject userJSONObject) {
        this.parse(userJSONObject);
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Falls back to account when nickname was absent or JSON null. parse has already removed "\n"
     * characters from nickname.
     */
    public String getName() {
        return nickname != null ? nickname : account;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getProfileLargeImageUrl() {
        return profileLargeImageUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public int getSetsCount() {
        return setsCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    /**
     * Sum of the three award counters, each 0 when its key was missing; for example, 2 contest, 1
     * clipping and 0 best-answer awards give 3.
     */
    public int getAwardCount() {
        return awardContestCount + awardClippingCount + awardBestAnswerCount;
    }

    public int getAwardContestCount() {
        return awardContestCount;
    }

    public int getAwardClippingCount() {
        return awardClippingCount;
    }

    public int getLikeSetsCount() {
        return likeSetsCount;
    }

    public int getLikeClippingCount() {
        return likeClippingCount;
    }

    public String getComment() {
        return comment;
    }

    public String getFbId() {
        return fbId;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getTwId() {
        return twId;
    }

    public String getTwitterAccount() {
        return twitterAccount;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getLineId() {
        return lineId;
    }

    public boolean getAuthorizedFlag() {
        return isAuthorized;
    }

    public boolean getFollowFlag() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public boolean getFollowedFlag() {
        return isFollowed;
    }

    public boolean getHasEmailFlag() {
        return hasEmail;
    }

    /**
     * Null rather than empty when the JSON had no brands key. Callers receive the map held by this
     * User, so their changes show up here.
     */
    public HashMap<String, String> getBrandList() {
        return brandList;
    }

    public int getDraftSetsCount() {
        return draftSetsCount;
    }

    /**
     * user_id and account are read with getString, so a missing one throws and aborts the rest.
     * isNull is true both for absent keys and for JSON null, so every guarded field keeps its
     * default in both cases.
     */
    private void parse(JSONObject userJSONObject) {
        try {
            userId = userJSONObject.getString("user_id");
            account = userJSONObject.getString("account");

            if (!userJSONObject.isNull("nickname")) {
                // Only "\n" is stripped; other line-break characters stay.
                nickname = userJSONObject.getString("nickname").replace("\n", "");
            }
            if (!userJSONObject.isNull("comment")) {
                comment = userJSONObject.getString("comment");
            }

            if (!userJSONObject.isNull("authorized_flag")) {
                // The server sends flags as numbers: exactly 1 reads as true, and any other value,
                // such as 0 or 2, reads as false.
                isAuthorized = (userJSONObject.getInt("authorized_flag") == 1);
            }
            if (!userJSONObject.isNull("is_follow")) {
                isFollow = (userJSONObject.getInt("is_follow") == 1);
            }
            if (!userJSONObject.isNull("is_followed")) {
                isFollowed = (userJSONObject.getInt("is_followed") == 1);
            }
            if (!userJSONObject.isNull("has_email")) {
                hasEmail = (userJSONObject.getInt("has_email") == 1);
            }

            // profile_images takes priority: image_links is read only when profile_images is
            // absent or null. The small link feeds getProfileImageUrl and the medium link feeds
            // getProfileLargeImageUrl.
            if (!userJSONObject.isNull("profile_images")) {
                JSONObject imageLinks = userJSONObject.getJSONObject("profile_images");
                if (!imageLinks.isNull("image_link_s")) {
                    profileImageUrl = imageLinks.getString("image_link_s");
                }
                if (!imageLinks.isNull("image_link_m")) {
                    profileLargeImageUrl = imageLinks.getString("image_link_m");
                }
            } else if (!userJSONObject.isNull("image_links")) {
                JSONObject imageLinks = userJSONObject.getJSONObject("image_links");
                if (!imageLinks.isNull("image_link_s")) {
                    profileImageUrl = imageLinks.getString("image_link_s");
                }
                if (!imageLinks.isNull("image_link_m")) {
                    profileLargeImageUrl = imageLinks.getString("image_link_m");
                }
            }

            if (!userJSONObject.isNull("cover_image_url")) {
                coverImageUrl = userJSONObject.getString("cover_image_url");
            }

            if (!userJSONObject.isNull("sets_count")) {
                setsCount = userJSONObject.getInt("sets_count");
            }
            if (!userJSONObject.isNull("follower_count")) {
                followerCount = userJSONObject.getInt("follower_count");
            }
            if (!userJSONObject.isNull("following_count")) {
                followingCount = userJSONObject.getInt("following_count");
            }
            if (!userJSONObject.isNull("award_contest_count")) {
                awardContestCount = userJSONObject.getInt("award_contest_count");
            }
            // The key award_collection_count fills the field exposed as the clipping award count.
            if (!userJSONObject.isNull("award_collection_count")) {
                awardClippingCount = userJSONObject.getInt("award_collection_count");
            }
            if (!userJSONObject.isNull("award_best_answer_count")) {
                awardBestAnswerCount = userJSONObject.getInt("award_best_answer_count");
            }
            if (!userJSONObject.isNull("like_sets_count")) {
                likeSetsCount = userJSONObject.getInt("like_sets_count");
            }
            if (!userJSONObject.isNull("like_clipping_count")) {
                likeClippingCount = userJSONObject.getInt("like_clipping_count");
            }

            if (!userJSONObject.isNull("fb_id")) {
                fbId = userJSONObject.getString("fb_id");
            }
            if (!userJSONObject.isNull("facebook_url")) {
                facebookUrl = userJSONObject.getString("facebook_url");
            }
            if (!userJSONObject.isNull("tw_id")) {
                twId = userJSONObject.getString("tw_id");
            }
            if (!userJSONObject.isNull("twitter_account")) {
                twitterAccount = userJSONObject.getString("twitter_account");
            }
            if (!userJSONObject.isNull("google_id")) {
                googleId = userJSONObject.getString("google_id");
            }
            if (!userJSONObject.isNull("line_id")) {
                lineId = userJSONObject.getString("line_id");
            }

            // Each entry needs an int brand_id and a brand_name. A malformed entry throws, which
            // leaves brandList partly filled and the draft count unset. A repeated brand_id keeps
            // the last name, and ids become map keys as decimal strings.
            if (!userJSONObject.isNull("brands")) {
                brandList = new HashMap<>();
                JSONArray brands = userJSONObject.getJSONArray("brands");
                for (int i = 0; i < brands.length(); i++) {
                    JSONObject brand = brands.getJSONObject(i);
                    brandList.put(String.valueOf(brand.getInt("brand_id")), brand.getString("brand_name"));
                }
            }

            if (!userJSONObject.isNull("sets_draft_count")) {
                // optInt yields 0 instead of throwing when the value is not a number.
                draftSetsCount = userJSONObject.optInt("sets_draft_count");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once and reports the outcome only through a LoadUserV2Event posted on BusHolder's
     * bus. A new task is built for every call because an AsyncTask instance can execute only once.
     */
    public static void find(String userId, UserSession userSession) {
        UserLoadTask task = new UserLoadTask(userId, userSession);
        task.execute();
    }

    /**
     * Static nested class, so the running task holds no reference to any User instance.
     */
    private static class UserLoadTask extends AsyncTask<Void, Void, ApiRequest> {
        private String userId;
        private UserSession userSession;

        public UserLoadTask(String userId, UserSession userSession) {
            this.userId = userId;
            this.userSession = userSession;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest request = null;
            try {
                request = new ApiRequest();
                request.setPath("/v2/user/" + userId);
                // from_user_id is sent only when the requested user differs from the session user,
                // that is, when one user views another user's profile. A null userId throws at
                // equals and ends in a null request.
                if (!userId.equals(userSession.getUserId())) {
                    request.setParam("from_user_id", userSession.getUserId());
                }
                request.setParam("fieldgroup", "large");
                request.execute();
            } catch (Exception e) {
                e.printStackTrace();
                // A null result is how failure reaches onPostExecute.
                request = null;
            }
            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest request) {
            LoadUserV2Event event = new LoadUserV2Event();

            try {
                // When the background step failed, request is null, so this call throws a
                // NullPointerException. The catch below turns that into a failed event carrying
                // the exception's message.
                if (request.getResponseCode() == 200) {
                    // Only the first element of results becomes the User.
                    JSONObject userObj = request.getJSONResponse().getJSONArray("results").getJSONObject(0);
                    event.setSuccess(true);
                    event.setMessage("success");
                    event.setUser(new User(userObj));
                } else {
                    event.setSuccess(false);
                    event.setMessage("response error");
                }
            } catch (Exception e) {
                e.printStackTrace();
                event.setSuccess(false);
                event.setMessage(e.getMessage());
            }

            // Posted on every path, success or failure, so each find call produces exactly one
            // event.
            BusHolder.get().post(event);
        }
    }
}
