/*
 * Holds one user's profile read from a JSON object, and offers static calls that start background
 * tasks to load a user, load the session user's own profile, update settings, follow, unfollow, or
 * load a user's liked sets. Each task builds and runs an ApiRequest in doInBackground, returning
 * null if anything there throws. In onPostExecute it turns the response into one event object and
 * posts it on the bus from BusHolder, so callers get results only from that event and never from a
 * return value. Parsing reads only keys that are present and non-null, maps the integer 1 to true,
 * and defaults the four counts to zero.
 */
package jp.daldalor.iqon.models;

import android.os.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;

import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.LoadLikeSetsEvent;
import jp.daldalor.iqon.events.LoadUserEvent;
import jp.daldalor.iqon.events.UpdateUserEvent;
import jp.daldalor.iqon.events.UserFollowEvent;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most setters are private, so counts, image URLs, social ids, the birthday and every notification
 * flag can only come from parse. Id, account, nickname, comment, follow state and sets count can
 * also be set from outside.
 */
@Deprecated
public class User implements Serializable {

  /**
   * Taken from "user_id" and left null when that key is missing or JSON null.
   */
  private String userId;

  /**
   * Newlines are removed on parse, and getName falls back to this value when nickname is null.
   */
  private String account;

  /**
   * Newlines are removed on parse, and getName prefers this value over account whenever it is
   * non-null.
   */
  private String nickname;

  private String comment;

  private String twId;

  private String fbId;

  private String profileImageUrl;

  private String profileLargeImageUrl;

  /**
   * Boxed, so it is null on an object from the no-arg constructor; parse sets it to true or false
   * once it gets that far without an exception.
   */
  private Boolean isFollow;

  /**
   * Kept as the raw string from "sets_like_time", with no date parsing.
   */
  private String setsLikeTime;

  /**
   * The four counts are boxed Integers: null after the no-arg constructor, but set to 0 by parse
   * when their key is missing.
   */
  private Integer followingCount;

  private Integer followerCount;

  private Integer setsCount;

  private Integer awardCount;

  private String coverImageUrl;

  /**
   * True only when "cover_image_uploaded" is exactly 1.
   */
  private boolean isCoverImageUploaded;

  /**
   * Derived, not copied: true only when "email" is non-null and not the empty string; the address
   * itself is never stored.
   */
  private boolean hasEmail;

  /**
   * True whenever "password" is present and non-null, whatever its value, even an empty string.
   */
  private boolean hasPassword;

  /**
   * Set on every parse: false unless "birthday_open" is exactly 1.
   */
  private boolean isBirthdayOpen;

  private String birthday;

  private String pushWeatherSpotName;

  /*==========*/
  /* Push フラグ*/
  /*==========*/
  private boolean sendMailNotificationFlag;
  /**
   * Every flag in this block starts false and is written only when its key is present, becoming
   * true just for the integer 1; a missing key leaves the field at false on a new object.
   */
  private boolean sendMailFollowFlag;
  private boolean sendMailSetsFlag;
  private boolean pushiQONAnnounceFlag;
  private boolean pushFollowNotificationFlag;
  private boolean pushSetsLikeFlag;
  private boolean pushSetsCommentFlag;
  private boolean pushItemDiscountFlag;
  private boolean pushSmallStockFlag;
  private boolean pushAddItemOnBrandFlag;
  private boolean pushStoreNewsFlag;
  private boolean pushAskLikeFlag;
  private boolean pushAskAnswerLikeFlag;
  private boolean pushAskAnsweredFlag;
  private boolean pushAskDecideBestAnswerFlag;
  private boolean pushAskCheckBestAnswerFlag;

  /**
   * Leaves every field at its Java default: references and boxed counts null, booleans false.
   */
  public User() {
  }

  /**
   * Does not throw on bad data, because parse catches every exception; a malformed object gives a
   * partly filled User instead.
   */
  public User(JSONObject jsonObject) {
    this.parse(jsonObject);
  }

  /*==========*/
  /* Getter and Setter */
  /*==========*/
  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserId() {
    return this.userId;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getAccount() {
    return this.account;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public String getNickname() {
    return this.nickname;
  }

  private void setCoverImageUrl(String coverImageUrl) {
    this.coverImageUrl = coverImageUrl;
  }

  public String getCoverImageUrl() {
    return this.coverImageUrl;
  }

  private void setCoverImageUploadedFlag(boolean countCoverImageUploaded) {
    this.isCoverImageUploaded = countCoverImageUploaded;
  }

  public boolean getCoverImageUploadedFlag() {
    return this.isCoverImageUploaded;
  }

  private void setProfileImageUrl(String profileImageUrl) {
    this.profileImageUrl = profileImageUrl;
  }

  public String getProfileImageUrl() {
    return this.profileImageUrl;
  }

  /**
   * Only filled when the JSON had "image_links" with "image_link_m"; the "profile_image" fallback
   * in parse fills only the small URL.
   */
  public String getProfileLargeImageUrl() {
    return this.profileLargeImageUrl;
  }

  /**
   * Returns the boxed value, so using it directly in a condition throws NullPointerException on an
   * object that was never parsed.
   */
  public Boolean isFollow() {
    return this.isFollow;
  }

  public void setIsFollow(Boolean isFollow) {
    this.isFollow = isFollow;
  }

  private void setFollowingCount(Integer followingCount) {
    this.followingCount = followingCount;
  }

  public Integer getFollowingCount() {
    return this.followingCount;
  }

  private void setFollowerCount(Integer followerCount) {
    this.followerCount = followerCount;
  }

  public Integer getFollowerCount() {
    return this.followerCount;
  }

  public void setSetsCount(Integer setsCount) {
    this.setsCount = setsCount;
  }

  public Integer getSetsCount() {
    return this.setsCount;
  }

  /**
   * Checks only for null, so an empty nickname is returned as is. Example: nickname null and
   * account "abc" gives "abc"; nickname "" gives "".
   */
  public String getName() {
    return (this.nickname != null) ? this.nickname : this.account;
  }

  private void setAwardCount(Integer awardCount) {
    this.awardCount = awardCount;
  }

  public Integer getAwardCount() {
    return this.awardCount;
  }

  private void setBirthdayOpenFlag(boolean isBirthdayOpen) {
    this.isBirthdayOpen = isBirthdayOpen;
  }

  public boolean getBirthdayOpenFlag() {
    return this.isBirthdayOpen;
  }

  private void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public String getBirthday() {
    return this.birthday;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getComment() {
    return this.comment;
  }

  private void setTwId(String twId) {
    this.twId = twId;
  }

  public String getTwId() {
    return this.twId;
  }

  private void setFbId(String fbId) {
    this.fbId = fbId;
  }

  public String getFbId() {
    return this.fbId;
  }

  public String getSetsLikeTime() {
    return this.setsLikeTime;
  }

  public boolean hasEmail() {
    return this.hasEmail;
  }

  public boolean hasPassword() {
    return this.hasPassword;
  }

  public boolean getSendMailNotificationFlag() {
    return this.sendMailNotificationFlag;
  }

  public boolean getSendMailFollowFlag() {
    return this.sendMailFollowFlag;
  }

  public boolean getSendMailSetsFlag() {
    return this.sendMailSetsFlag;
  }

  public boolean getPushiQONAnnounceFlag() {
    return this.pushiQONAnnounceFlag;
  }

  public boolean getPushFollowNotificationFlag() {
    return this.pushFollowNotificationFlag;
  }

  public boolean getPushSetsLikeFlag() {
    return this.pushSetsLikeFlag;
  }

  public boolean getPushSetsCommentFlag() {
    return this.pushSetsCommentFlag;
  }

  public boolean getPushItemDiscountFlag() {
    return this.pushItemDiscountFlag;
  }

  public boolean getPushSmallStockFlag() {
    return this.pushSmallStockFlag;
  }

  public boolean getPushAddItemOnBrandFlag() {
    return this.pushAddItemOnBrandFlag;
  }

  public boolean getPushStoreNewsFlag() {
    return this.pushStoreNewsFlag;
  }

  public String getPushWeatherSpotName() {
    return this.pushWeatherSpotName;
  }

  public boolean getPushAskLikeFlag() {
    return this.pushAskLikeFlag;
  }

  public boolean getPushAskAnswerLikeFlag() {
    return this.pushAskAnswerLikeFlag;
  }

  public boolean getPushAskAnsweredFlag() {
    return this.pushAskAnsweredFlag;
  }

  public boolean getPushAskDecideBestAnswerFlag() {
    return this.pushAskDecideBestAnswerFlag;
  }

  public boolean getPushAskCheckBestAnswerFlag() {
    return this.pushAskCheckBestAnswerFlag;
  }

  /*==========*/
  /*  Async API  */
  /*==========*/
  public static void find(String userId, UserSession session) {
    // Returns at once; the result arrives later as a LoadUserEvent on the bus. Android requires
    // AsyncTask.execute on the main thread, and an AsyncTask instance can run only once, so each
    // call builds a fresh task.
    UserLoadTask task = new UserLoadTask(userId, session);
    task.execute();
  }

  public static void loadMyProfile(UserSession session) {
    // Posts the same LoadUserEvent type as find, so a subscriber cannot tell the two results apart
    // by event type alone.
    MyProfileLoadTask task = new MyProfileLoadTask(session);
    task.execute();
  }

  public static void updateUserSettingInfo(UserSession session,
      ChangedUserSettingInfo changedUserSettingInfo) {
    // The outcome, including per-field error messages from the server, arrives as an
    // UpdateUserEvent.
    UpdateUserInfoTask task = new UpdateUserInfoTask(session, changedUserSettingInfo);
    task.execute();
  }

  public static void loadLikeSets(String userId, String loginUserId, int limit) {
    // loginUserId is sent as "like_user_id"; the resulting LoadLikeSetsEvent carries userId so
    // that listeners can match it to the user whose sets were requested.
    LoadLikeSetsTask task = new LoadLikeSetsTask(userId, loginUserId, limit);
    task.execute();
  }

  public static void follow(String followingUserId, UserSession session) {
    // Follow and unfollow both post UserFollowEvent; only its follow value, true here and false
    // for unFollow, tells them apart on success.
    UserFollowTask task = new UserFollowTask(followingUserId, session);
    task.execute();
  }

  public static void unFollow(String followingUserId, UserSession session) {
    UserUnFollowTask task = new UserUnFollowTask(followingUserId, session);
    task.execute();
  }

  /*==========*/
  /* method   */
  /*==========*/
  private void parse(JSONObject user) {
    // Each key is guarded by isNull, which is true both for a missing key and for JSON null. The
    // try covers the whole body, so the first exception, such as "sets_count" holding "abc", stops
    // parsing; every field after that point keeps its earlier value and the error is only printed.
    try {
      if (!user.isNull("user_id")) {
        this.setUserId(user.getString("user_id"));
      }

      if (!user.isNull("account")) {
        // Only "\n" is removed; "\r" and other whitespace stay.
        this.setAccount(user.getString("account").replace("\n", ""));
      }

      if (!user.isNull("nickname")) {
        this.setNickname(user.getString("nickname").replace("\n", ""));
      }

      if (!user.isNull("comment")) {
        this.setComment(user.getString("comment"));
      }

      // Any value other than 1, such as 0 or 2, gives false, and so does a missing key, so this
      // flag is overwritten on every parse.
      if (!user.isNull("birthday_open")) {
        if (user.getInt("birthday_open") == 1) {
          this.setBirthdayOpenFlag(true);
        } else {
          this.setBirthdayOpenFlag(false);
        }
      } else {
        this.setBirthdayOpenFlag(false);
      }

      if (!user.isNull("birthday")) {
        this.setBirthday(user.getString("birthday"));
      }

      // When "image_links" is present, "profile_image" is never read, even if "image_links" lacks
      // "image_link_s" and the small URL stays null.
      if (!user.isNull("image_links")) {
        JSONObject imageLinks = user.getJSONObject("image_links");
        if (!imageLinks.isNull("image_link_s")) {
          this.setProfileImageUrl(imageLinks.getString("image_link_s"));
        }

        if (!imageLinks.isNull("image_link_m")) {
          // Written directly because the large URL has no setter.
          this.profileLargeImageUrl = imageLinks.getString("image_link_m");
        }
      } else {
        if (!user.isNull("profile_image")) {
          this.setProfileImageUrl(user.getString("profile_image"));
        }
      }

      if (!user.isNull("cover_image_url")) {
        this.setCoverImageUrl(user.getString("cover_image_url"));
      }

      if (!user.isNull("cover_image_uploaded")) {
        this.setCoverImageUploadedFlag(user.getInt("cover_image_uploaded") == 1);
      }

      // Unlike the flags, a missing count is written as 0 rather than left alone.
      if (!user.isNull("sets_count")) {
        this.setSetsCount(user.getInt("sets_count"));
      } else {
        this.setSetsCount(0);
      }

      if (!user.isNull("follower_count")) {
        this.setFollowerCount(user.getInt("follower_count"));
      } else {
        this.setFollowerCount(0);
      }

      if (!user.isNull("following_count")) {
        this.setFollowingCount(user.getInt("following_count"));
      } else {
        this.setFollowingCount(0);
      }

      if (!user.isNull("award_count")) {
        this.setAwardCount(user.getInt("award_count"));
      } else {
        this.setAwardCount(0);
      }

      // The isNull test runs first, so getString is never reached for a missing key. For example,
      // "email": "" gives false and any non-empty string gives true.
      this.hasEmail = !user.isNull("email") && !user.getString("email").equals("");

      this.hasPassword = !user.isNull("password");

      if (!user.isNull("fb_id")) {
        this.setFbId(user.getString("fb_id"));
      }

      if (!user.isNull("tw_id")) {
        this.setTwId(user.getString("tw_id"));
      }

      // 1 gives true; any other integer, or a missing key, gives false.
      if (!user.isNull("is_follow")) {
        int isFollow = user.getInt("is_follow");
        if (isFollow == 1) {
          this.setIsFollow(true);
        } else {
          this.setIsFollow(false);
        }
      } else {
        this.setIsFollow(false);
      }

      if (!user.isNull("sets_like_time")) {
        this.setsLikeTime = user.getString("sets_like_time");
      }

      if (!user.isNull("push_weather_spot_name")) {
        this.pushWeatherSpotName = user.getString("push_weather_spot_name");
      }

      // Only the exact value 1 means true; for example 0 or 2 both store false.
      if (!user.isNull("send_mail_notice")) {
        this.sendMailNotificationFlag = user.getInt("send_mail_notice") == 1;
      }

      if (!user.isNull("send_mail_follow")) {
        this.sendMailFollowFlag = user.getInt("send_mail_follow") == 1;
      }

      if (!user.isNull("send_mail_sets")) {
        this.sendMailSetsFlag = user.getInt("send_mail_sets") == 1;
      }

      if (!user.isNull("push_iqon_announce")) {
        this.pushiQONAnnounceFlag = user.getInt("push_iqon_announce") == 1;
      }

      if (!user.isNull("push_follow")) {
        this.pushFollowNotificationFlag = user.getInt("push_follow") == 1;
      }

      if (!user.isNull("push_sets_like")) {
        this.pushSetsLikeFlag = user.getInt("push_sets_like") == 1;
      }

      if (!user.isNull("push_sets_comment")) {
        this.pushSetsCommentFlag = user.getInt("push_sets_comment") == 1;
      }

      if (!user.isNull("push_item_discount")) {
        this.pushItemDiscountFlag = user.getInt("push_item_discount") == 1;
      }

      if (!user.isNull("push_small_stock")) {
        this.pushSmallStockFlag = user.getInt("push_small_stock") == 1;
      }

      if (!user.isNull("push_item_on_brand")) {
        this.pushAddItemOnBrandFlag = user.getInt("push_item_on_brand") == 1;
      }

      if (!user.isNull("push_store_news")) {
        this.pushStoreNewsFlag = user.getInt("push_store_news") == 1;
      }

      if (!user.isNull("push_ask_like")) {
        this.pushAskLikeFlag = user.getInt("push_ask_like") == 1;
      }

      if (!user.isNull("push_answer_like")) {
        this.pushAskAnswerLikeFlag = user.getInt("push_answer_like") == 1;
      }

      if (!user.isNull("push_answered")) {
        this.pushAskAnsweredFlag = user.getInt("push_answered") == 1;
      }

      if (!user.isNull("push_decide_best_answer")) {
        this.pushAskDecideBestAnswerFlag = user.getInt("push_decide_best_answer") == 1;
      }

      if (!user.isNull("push_check_best_answer")) {
        this.pushAskCheckBestAnswerFlag = user.getInt("push_check_best_answer") == 1;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Static nested, so the task holds no reference to any User. It loads the profile of the
   * session's own user and sends "ignore_acl" set to "1".
   */
  private static class MyProfileLoadTask extends AsyncTask<Void, Void, ApiRequest> {

    private UserSession userSession;

    public MyProfileLoadTask(UserSession userSession) {
      this.userSession = userSession;
    }

    @Override
    protected ApiRequest doInBackground(Void... voids) {
      // Runs on a worker thread. Any exception while building or running the request is printed
      // and becomes a null result for onPostExecute.
      ApiRequest iqonApi = null;
      try {
        iqonApi = new ApiRequest();
        iqonApi.setPath("/v2/user/" + this.userSession.getUserId());
        iqonApi.setParam("ignore_acl", "1");
        iqonApi.execute();
      } catch (Exception e) {
        e.printStackTrace();
        iqonApi = null;
      }

      return iqonApi;
    }

    @Override
    protected void onPostExecute(ApiRequest iqonApi) {
      // Runs on the main thread after doInBackground. Only status 200 counts as success, and just
      // the first element of "results" is parsed. A null request makes getResponseCode throw, so
      // the catch reports failure with that exception's message.
      LoadUserEvent event = new LoadUserEvent();
      try {
        if (iqonApi.getResponseCode() == 200) {
          JSONObject userJSON =
              iqonApi.getJSONResponse().getJSONArray("results").getJSONObject(0);
          event.setSuccess(true);
          event.setMessage("success");
          event.setUser(new User(userJSON));
        } else {
          event.setSuccess(false);
          event.setMessage("response error");
        }
      } catch (Exception e) {
        e.printStackTrace();
        event.setSuccess(false);
        event.setMessage(e.getMessage());
      }
      // Posting sits outside the try, so each run posts exactly one event on every path, whether
      // success, error status or exception.
      BusHolder.get().post(event);
    }
  }

  /**
   * Looks up any user by id, which goes both in the path and in the "user_id" parameter. The
   * session user is sent as "from_user_id" only when the requested id differs from the session's
   * own.
   */
  private static class UserLoadTask extends AsyncTask<Void, Void, ApiRequest> {
    private String userId;
    private UserSession session;

    public UserLoadTask(String userId, UserSession session) {
      this.userId = userId;
      this.session = session;
    }

    @Override
    protected ApiRequest doInBackground(Void... voids) {
      ApiRequest iqonApi = null;
      try {
        iqonApi = new ApiRequest();
        iqonApi.setPath("/v2/user/" + this.userId);

        iqonApi.setParam("user_id", this.userId);
        // A null userId makes equals throw here; the catch below turns that into a null result and
        // so a failed event.
        if (!this.userId.equals(this.session.getUserId())) {
          iqonApi.setParam("from_user_id", this.session.getUserId());
        }
        iqonApi.execute();
      } catch (Exception e) {
        e.printStackTrace();
        iqonApi = null;
      }

      return iqonApi;
    }

    @Override
    protected void onPostExecute(ApiRequest iqonApi) {
      LoadUserEvent event = new LoadUserEvent();
      try {
        if (iqonApi.getResponseCode() == 200) {
          JSONObject userJSON =
              iqonApi.getJSONResponse().getJSONArray("results").getJSONObject(0);
          event.setSuccess(true);
          event.setMessage("success");
          event.setUser(new User(userJSON));
        } else {
          event.setSuccess(false);
          event.setMessage("response error");
        }
      } catch (Exception e) {
        e.printStackTrace();
        event.setSuccess(false);
        event.setMessage(e.getMessage());
      }
      BusHolder.get().post(event);
    }
  }

  /**
   * Loads the sets that userId liked. The limit goes through unchanged as "limit", and likeUserId
   * is taken from the caller's loginUserId.
   */
  private static class LoadLikeSetsTask extends AsyncTask<Void, Void, ApiRequest> {
    private String userId;
    private String likeUserId;
    private int limit;

    public LoadLikeSetsTask(String userId, String likeUserId, int limit) {
      this.userId = userId;
      this.likeUserId = likeUserId;
      this.limit = limit;
    }

    @Override
    protected ApiRequest doInBackground(Void... voids) {
      ApiRequest iqonApi = null;
      try {
        iqonApi = new ApiRequest();
        iqonApi.setPath("/v2/user/" + this.userId + "/sets/favorite/");
        iqonApi.setParam("limit", this.limit);
        iqonApi.setParam("like_user_id", this.likeUserId);
        iqonApi.execute();
      } catch (Exception e) {
        // The exception is dropped without printing, and the null result becomes a failed event.
        iqonApi = null;
      }

      return iqonApi;
    }

    @Override
    protected void onPostExecute(ApiRequest iqonApi) {
      LoadLikeSetsEvent event = new LoadLikeSetsEvent();
      // Set before the try, so failed events still name the requested user.
      event.setUserId(this.userId);
      try {
        if (iqonApi.getResponseCode() == 200) {
          JSONArray jsonSets =
              iqonApi.getJSONResponse().getJSONArray("results");
          JSONObject jsonSet;
          ArrayList<Set> sets = new ArrayList<Set>();
          // Each element of "results" becomes a Set built from its JSON object. One element that
          // fails to parse sends the whole load to the catch, so no partial list is delivered.
          for (int i = 0; i < jsonSets.length(); i++) {
            jsonSet = jsonSets.getJSONObject(i);
            Set set = new Set(jsonSet);
            sets.add(set);
          }
          event.setSuccess(true);
          event.setMessage("success");
          event.setSets(sets);
        } else {
          event.setSuccess(false);
          event.setMessage("response error");
        }
      } catch (Exception e) {
        e.printStackTrace();
        event.setSuccess(false);
        event.setMessage(e.getMessage());
      }

      BusHolder.get().post(event);
    }
  }

  /**
   * Sends the session user's id and the changed settings as a POST over https with the session
   * cookie. After the request it runs ApiControllerChecker with "POST".
   */
  private static class UpdateUserInfoTask extends AsyncTask<Void, Void, ApiRequest> {
    private UserSession userSession;
    private ChangedUserSettingInfo changedUserSettingInfo;

    public UpdateUserInfoTask(UserSession userSession,
        ChangedUserSettingInfo changedUserSettingInfo) {
      this.userSession = userSession;
      this.changedUserSettingInfo = changedUserSettingInfo;
    }

    @Override
    protected ApiRequest doInBackground(Void... voids) {
      ApiRequest iqonApi = null;
      try {
        iqonApi = new ApiRequest("www.fashion-app.example");
        iqonApi.setSchema("https");
        iqonApi.setPath("api/v2/user/update/");
        iqonApi.setCookie(this.userSession.getSessionCookie());
        iqonApi.setParam("user_id", this.userSession.getUserId());
        // user_id is set before the changed settings, so whatever setParams does with a "user_id"
        // entry in that list decides the value sent.
        iqonApi.setParams(this.changedUserSettingInfo.getChangedUserSettingList());
        iqonApi.executePost();

        ApiControllerChecker apiControllerChecker =
            new ApiControllerChecker(iqonApi, this.userSession);
        apiControllerChecker.setHttpMethod("POST");
        apiControllerChecker.executeValidation();
      } catch (Exception e) {
        iqonApi = null;
      }

      return iqonApi;
    }

    @Override
    protected void onPostExecute(ApiRequest iqonApi) {
      UpdateUserEvent event = new UpdateUserEvent();
      try {
        // On success, the user is nested under "user" and then "results", unlike the load tasks,
        // which read "results" at the top level.
        if (iqonApi.getResponseCode() == 200) {
          JSONArray userJSON = iqonApi.getJSONResponse().getJSONObject("user")
              .getJSONArray("results");

          event.setSuccess(true);
          event.setMessage("success");
          event.setUser(new User(userJSON.getJSONObject(0)));
        } else {
          event.setSuccess(false);
          event.setMessage("response error");

          // A non-200 body is expected to hold a "message" object with per-field errors. If it
          // does not, getJSONObject throws and the catch replaces "response error" with the
          // exception's message.
          JSONObject errorMessages = iqonApi.getJSONResponse().getJSONObject("message");
          if (!errorMessages.isNull("account")) {
            // The "account" error is stored with setErrorMessageForiQONID; "nickname" and
            // "blog_url" go to their own setters, and other keys are ignored.
            event.setErrorMessageForiQONID(errorMessages.getString("account"));
          }

          if (!errorMessages.isNull("nickname")) {
            event.setErrorMessageForNickname(errorMessages.getString("nickname"));
          }

          if (!errorMessages.isNull("blog_url")) {
            event.setErrorMessageForBlogUrl(errorMessages.getString("blog_url"));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        event.setSuccess(false);
        event.setMessage(e.getMessage());
      }
      BusHolder.get().post(event);
    }
  }

  /**
   * Sends a GET to the follow path over https with the session cookie and a fixed user agent, then
   * validates with ApiControllerChecker. The response body is never parsed; only the status code
   * is used.
   */
  private static class UserFollowTask extends AsyncTask<Void, Void, ApiRequest> {

    private String userId;
    private UserSession userSession;

    public UserFollowTask(String userId,
        UserSession userSession) {
      this.userId = userId;
      this.userSession = userSession;
    }

    @Override
    protected ApiRequest doInBackground(Void... voids) {
      ApiRequest iqonApi = null;
      try {
        iqonApi = new ApiRequest("www.fashion-app.example");
        iqonApi.setSchema("https");
        iqonApi.setUserAgent("IQON from Android Mobile");
        iqonApi.setPath("/api/v2/follow/" + this.userId);
        iqonApi.setCookie(this.userSession.getSessionCookie());
        iqonApi.execute();

        ApiControllerChecker apiControllerChecker =
            new ApiControllerChecker(iqonApi, this.userSession);
        apiControllerChecker.setHttpMethod("GET");
        apiControllerChecker.executeValidation();
      } catch (Exception e) {
        iqonApi = null;
      }

      return iqonApi;
    }

    @Override
    protected void onPostExecute(ApiRequest iqonApi) {
      UserFollowEvent event = new UserFollowEvent();
      try {
        // Throwing here routes a null request into the catch. new Exception() carries a null
        // message, so the posted event has a null message.
        if (iqonApi == null) {
          throw new Exception();
        }

        if (iqonApi.getResponseCode() == 200) {
          event.setSuccess(true);
          event.setMessage("success");
          event.setFollow(true);
        } else {
          event.setSuccess(false);
          // Uses "response_error" with an underscore, while the load and update tasks use
          // "response error"; any code that compares messages sees two spellings.
          event.setMessage("response_error");
        }
      } catch (Exception e) {
        e.printStackTrace();
        event.setSuccess(false);
        event.setMessage(e.getMessage());
      }

      BusHolder.get().post(event);
    }
  }

  /**
   * Follows the same steps as UserFollowTask against the unfollow path, but prints exceptions in
   * doInBackground. On success it reports follow as false.
   */
  private static class UserUnFollowTask extends AsyncTask<Void, Void, ApiRequest> {
    private String userId;
    private UserSession userSession;

    public UserUnFollowTask(String userId,
        UserSession userSession) {
      this.userId = userId;
      this.userSession = userSession;
    }

    @Override
    protected ApiRequest doInBackground(Void... voids) {
      ApiRequest iqonApi = null;
      try {
        iqonApi = new ApiRequest("www.fashion-app.example");
        iqonApi.setSchema("https");
        iqonApi.setUserAgent("IQON from Android Mobile");
        iqonApi.setPath("/api/v2/unfollow/" + this.userId);
        iqonApi.setCookie(this.userSession.getSessionCookie());
        iqonApi.execute();

        ApiControllerChecker apiControllerChecker =
            new ApiControllerChecker(iqonApi, this.userSession);
        apiControllerChecker.setHttpMethod("GET");
        apiControllerChecker.executeValidation();
      } catch (Exception e) {
        e.printStackTrace();
        iqonApi = null;
      }

      return iqonApi;
    }

    @Override
    protected void onPostExecute(ApiRequest iqonApi) {
      UserFollowEvent event = new UserFollowEvent();
      try {
        if (iqonApi == null) {
          throw new Exception();
        }

        if (iqonApi.getResponseCode() == 200) {
          event.setSuccess(true);
          event.setMessage("success");
          // false marks the user as no longer followed, the reverse of the true set by
          // UserFollowTask.
          event.setFollow(false);
        } else {
          event.setSuccess(false);
          event.setMessage("response_error");
        }
      } catch (Exception e) {
        e.printStackTrace();
        event.setSuccess(false);
        event.setMessage(e.getMessage());
      }

      BusHolder.get().post(event);
    }
  }
}
