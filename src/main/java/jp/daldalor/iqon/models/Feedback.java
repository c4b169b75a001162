/*
 * Builds one notification-feed entry from a server JSON object. It decides which screens a tap on
 * the entry opens. The constructor runs parse, which reads the event type and id fields first,
 * then checks read state through FeedbackRepositoryImpl, then fills only the fields that belong to
 * that event type. getActionIntent and getTabType later branch on the same event type and read
 * those type-specific fields. setAlreadyRead and the read check both pass the same feedbackId,
 * eventType and updateTime triple to the repository.
 */
package jp.daldalor.iqon.models;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.AskDetailActivity;
import jp.daldalor.iqon.AwardActivity;
import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.ItemDetailActivity;
import jp.daldalor.iqon.LikeBrandItemSummaryActivity;
import jp.daldalor.iqon.SetsCommentActivity;
import jp.daldalor.iqon.SetsCommentReplyActivity;
import jp.daldalor.iqon.SetsDetailActivity;
import jp.daldalor.iqon.StoreDetailActivity;
import jp.daldalor.iqon.StoreListByIdsActivity;
import jp.daldalor.iqon.UserDetailActivity;
import jp.daldalor.iqon.UserListActivity;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.repository.FeedbackRepositoryImpl;
import jp.daldalor.iqon.enums.FeedbackEventType;
import jp.daldalor.iqon.enums.FeedbackTabs;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.repository.FeedbackRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback {
    private int feedbackId;
    private int eventType;
    private long updateTime;
    /**
     * Set when parsing throws or when the event type matches no known branch; fields assigned
     * before the failure keep their values.
     */
    private boolean hasError = false;
    private String eventText;
    private String eventImageUrl;
    private String setId;
    private String itemId;
    private String url;
    private String commentParentId;
    private String createTime;
    /**
     * Only filled for the like, comment, follow, ask-like and answer-favorite events; for every
     * other type it stays null, so getFromUsers can return null.
     */
    private ArrayList<FeedbackUser> fromUsers;

    /**
     * Read from the server's users_count, separately from the from_users array, so it need not
     * equal fromUsers.size().
     */
    private int usersCount;

    /**
     * Initialised here rather than in parse, so it is an empty, non-null list for every event type
     * except STORE_UPDATE.
     */
    private List<String> storeIds = new ArrayList<>();

    private ArrayList<String> brandIds;
    private String itemUpdateTime;

    private String askId;
    private String answerId;

    /**
     * Computed once during parse from the repository; it only changes afterwards through
     * setAlreadyRead.
     */
    private boolean alreadyRead;


    /**
     * All parsing happens here; a malformed object does not throw but leaves hasError() true.
     */
    public Feedback(JSONObject feedbackJSONObject) {
        parse(feedbackJSONObject);
    }

    public int getEventType() {
        return eventType;
    }

    public boolean hasError() {
        return hasError;
    }

    public String getEventImageUrl() {
        return eventImageUrl;
    }

    public String getEventText() {
        return eventText;
    }

    public String getCreateTime() {
        return createTime;
    }

    public ArrayList<FeedbackUser> getFromUsers() {
        return fromUsers;
    }

    public int getUsersCount() {
        return usersCount;
    }

    public boolean isAlreadyRead() {
        return alreadyRead;
    }

    /**
     * Updates the in-memory flag and persists the mark with the same triple that detectUnread
     * queried with, so the next Feedback built from the same JSON is seen as read.
     */
    public void setAlreadyRead() {
        this.alreadyRead = true;

        FeedbackRepository repository = new FeedbackRepositoryImpl();
        repository.setAlreadyRead(feedbackId, eventType, updateTime);
    }

    /**
     * すでに既読かどうかチェックする。
     */
    private void detectUnread(int feedbackId, int eventType, long updateTime) {
        // A new repository is created per call; the result depends on feedbackId, eventType and
        // updateTime, so parse must have read all three before calling this.
        FeedbackRepository repository = new FeedbackRepositoryImpl();
        this.alreadyRead = repository.isAlreadyRead(feedbackId, eventType, updateTime);
    }

    /**
     * Only the three item events go to the ITEM tab; every other type, including unknown ones and
     * ones that failed to parse, falls through to USER.
     */
    public FeedbackTabs getTabType() {
        // オファータブ
        if (this.eventType == FeedbackEventType.ITEM_DISCOUNT.getEventNumber()
                || this.eventType == FeedbackEventType.ITEM_SMALL_STOCK.getEventNumber()
                || this.eventType == FeedbackEventType.LIKE_BRAND_ITEM.getEventNumber()) {
            return FeedbackTabs.ITEM;
        }

        // ユーザタブ
        return FeedbackTabs.USER;
    }

    /**
     * Returns a pair of intents: the base intent for the text part of the entry and the image
     * intent for its picture. Every branch sets both, and many branches reuse one intent for both.
     * Each branch reads fields that only the matching branch of parse sets, so the result relies
     * on parse having succeeded for this event type. Types with no branch go to HomeActivity.
     */
    public FeedbackIntent getActionIntent(Context context) {
        FeedbackIntent feedbackIntent = new FeedbackIntent();
        // Only the award branch uses the session, to open the signed-in user's own award screen.
        UserSession userSession = new UserSession(context);
        Intent baseIntent = null;
        Intent imageIntent = null;

        // Announcements open the url from the JSON in a web view for both the text and the image.
        if (eventType == FeedbackEventType.ANNOUNCE.getEventNumber()) {
            // お知らせの場合
            baseIntent = Util.getIntentToWebViewActivity(context, this.url);
            imageIntent = baseIntent;

            feedbackIntent.setFeedbackBaseIntent(baseIntent);
            feedbackIntent.setFeedbackImageIntent(imageIntent);

        } else if (eventType == FeedbackEventType.USER_SET_COMMENT.getEventNumber()) {
            // コーディネートにコメントされた場合

            // テキスト部分はコメント画面へ
            if (this.commentParentId.equals("0")) {
                // A parent id of "0" marks a top-level comment, which opens the set's comment
                // list; any other value is a reply, so the reply screen gets the parent id too.
                baseIntent = new Intent(context, SetsCommentActivity.class);
                baseIntent.putExtra("SET_ID", this.setId);
            } else {
                baseIntent = new Intent(context, SetsCommentReplyActivity.class);
                baseIntent.putExtra("SET_ID", this.setId);
                baseIntent.putExtra(
                        "PARENT_ID_FROM_FEEDBACK",
                        this.commentParentId);
            }
            feedbackIntent.setFeedbackBaseIntent(baseIntent);

            // 画像部分はコーディネート詳細へ
            imageIntent = new Intent(context, SetsDetailActivity.class);
            // Tapping the image always opens the set itself, whichever comment screen the text
            // opens.
            imageIntent.putExtra("ID", this.setId);
            imageIntent.putExtra("FROM", "feedback");
            feedbackIntent.setFeedbackImageIntent(imageIntent);

        } else if (eventType == FeedbackEventType.USER_SET_LIKE.getEventNumber()) {
            // コーディネートにいいねされた場合
            if (this.fromUsers.size() == 1) {
                // 一人の場合、ユーザ情報へ
                baseIntent = new Intent(context, UserDetailActivity.class);
                // With exactly one liker the text opens that user's profile; zero or two or more
                // likers take the else branch, which lists the set's likers.
                baseIntent.putExtra("USER_ID", this.fromUsers.get(0).getUserId());
                baseIntent.putExtra("FROM", "feedback");
                feedbackIntent.setFeedbackBaseIntent(baseIntent);

                // The image intent is built the same way in both branches, so only the text target
                // depends on the number of users.
                imageIntent = new Intent(context, SetsDetailActivity.class);
                imageIntent.putExtra("ID", this.setId);
                imageIntent.putExtra("FROM", "feedback");
                feedbackIntent.setFeedbackImageIntent(imageIntent);

            } else {
                // 2人以上の場合は以下にくる
                baseIntent = UserListActivity.createIntent(context, UserListType.SET_LIKE_USERS, this.setId, "feedback");
                feedbackIntent.setFeedbackBaseIntent(baseIntent);

                imageIntent = new Intent(context, SetsDetailActivity.class);
                imageIntent.putExtra("ID", this.setId);
                imageIntent.putExtra("FROM", "feedback");
                feedbackIntent.setFeedbackImageIntent(imageIntent);
            }

        } else if (eventType == FeedbackEventType.ITEM_DISCOUNT.getEventNumber() || eventType == FeedbackEventType.ITEM_SMALL_STOCK.getEventNumber()) {
            // お気に入りしたアイテムのステータス変更
            baseIntent = new Intent(context, ItemDetailActivity.class);
            // Discount and low-stock events both open the item, using the id that parse read from
            // item_info.
            baseIntent.putExtra("ID", this.itemId);
            baseIntent.putExtra("FROM", "feedback");

            feedbackIntent.setFeedbackBaseIntent(baseIntent);
            feedbackIntent.setFeedbackImageIntent(baseIntent);

        } else if (eventType == FeedbackEventType.LIKE_BRAND_ITEM.getEventNumber()) {
            // いいねをもらったブランドの新着商品
            baseIntent = new Intent(context, LikeBrandItemSummaryActivity.class);
            // Brand ids are passed as one comma-joined string, e.g. ["3","8"] becomes "3,8",
            // together with the item update time from the JSON.
            baseIntent.putExtra("brand_ids", Util.joinString(this.brandIds, ","));
            baseIntent.putExtra("create_date", this.itemUpdateTime);

            feedbackIntent.setFeedbackBaseIntent(baseIntent);
            feedbackIntent.setFeedbackImageIntent(baseIntent);

        } else if (eventType == FeedbackEventType.USER_WIN_PRIZE.getEventNumber()
                || eventType == FeedbackEventType.USER_PUBLISHED_ARTICLE.getEventNumber()) {
            // 賞を取った場合 or 特集になった場合
            baseIntent = new Intent(context, AwardActivity.class);
            // The award screen is opened for the signed-in user, not for any user named in the
            // feedback.
            baseIntent.putExtra("USER_ID", userSession.getUserId());
            // The event type picks the starting tab: a prize opens CONTEST and a published article
            // opens CLIPPING.
            if (eventType == FeedbackEventType.USER_WIN_PRIZE.getEventNumber()) {
                // 賞をもらった場合、コンテストタブ
                baseIntent.putExtra("DEFAULT_TAB_TYPE", AwardActivity.AwardType.CONTEST);
            } else {
                // 特集に選ばれた場合、クリップタブ
                baseIntent.putExtra("DEFAULT_TAB_TYPE", AwardActivity.AwardType.CLIPPING);
            }

            feedbackIntent.setFeedbackBaseIntent(baseIntent);
            feedbackIntent.setFeedbackImageIntent(baseIntent);
        } else if (eventType == FeedbackEventType.USER_FOLLOW.getEventNumber()) {
            // A single follower opens that profile; for any other count the ids are collected and
            // a list of exactly those users is shown.
            if (this.fromUsers.size() == 1) {
                // フォローされた人が一人の場合
                baseIntent = new Intent(context, UserDetailActivity.class);
                baseIntent.putExtra("USER_ID", this.fromUsers.get(0).getUserId());
                baseIntent.putExtra("FROM", "feedback");

                feedbackIntent.setFeedbackBaseIntent(baseIntent);
                feedbackIntent.setFeedbackImageIntent(baseIntent);
            } else {
                // フォローされた人が2人以上の場合
                ArrayList<String> userIdList = new ArrayList<String>();
                // Order follows the from_users array, e.g. users 5 and 9 give the list ["5", "9"].
                for (FeedbackUser fromUser: this.fromUsers) {
                    userIdList.add(fromUser.getUserId());
                }

                // SPECIFIC_USERS is given the ids themselves, because a follow event carries no
                // set or ask id to look likers up by.
                baseIntent = UserListActivity.createIntent(context, UserListType.SPECIFIC_USERS, userIdList, "feedback");

                feedbackIntent.setFeedbackBaseIntent(baseIntent);
                feedbackIntent.setFeedbackImageIntent(baseIntent);
            }
        } else if (eventType == FeedbackEventType.ASK_LIKE.getEventNumber()) {
            // Askにいいねされた場合
            if (this.fromUsers.size() == 1) {
                // 一人の場合、ユーザ情報へ
                baseIntent = new Intent(context, UserDetailActivity.class);
                // With one liker the text opens that user; the image always opens the ask by
                // askId.
                baseIntent.putExtra("USER_ID", this.fromUsers.get(0).getUserId());
                baseIntent.putExtra("FROM", "feedback");
                feedbackIntent.setFeedbackBaseIntent(baseIntent);

                imageIntent = new Intent(context, AskDetailActivity.class);
                imageIntent.putExtra("ASK_ID", this.askId);
                feedbackIntent.setFeedbackImageIntent(imageIntent);

            } else {
                // 2人以上の場合は以下にくる
                baseIntent = UserListActivity.createIntent(context, UserListType.ASK_LIKE_USERS, this.askId, "feedback");
                // For several likers the list is keyed by askId with ASK_LIKE_USERS.
                feedbackIntent.setFeedbackBaseIntent(baseIntent);

                imageIntent = new Intent(context, AskDetailActivity.class);
                imageIntent.putExtra("ASK_ID", this.askId);
                feedbackIntent.setFeedbackImageIntent(imageIntent);
            }
        } else if (eventType == FeedbackEventType.ASK_ANSWER_FAVORITE.getEventNumber()) {
            // Askの回答にお気に入りがきた場合
            if (this.fromUsers.size() == 1) {
                // 一人の場合、ユーザ情報へ
                baseIntent = new Intent(context, UserDetailActivity.class);
                baseIntent.putExtra("USER_ID", this.fromUsers.get(0).getUserId());
                baseIntent.putExtra("FROM", "feedback");
                feedbackIntent.setFeedbackBaseIntent(baseIntent);

                imageIntent = new Intent(context, AskDetailActivity.class);
                imageIntent.putExtra("ASK_ID", this.askId);
                feedbackIntent.setFeedbackImageIntent(imageIntent);
            } else {
                // 2人以上の場合は以下にくる
                baseIntent = UserListActivity.createIntent(context, UserListType.ASK_FAVORITE_USERS, this.answerId, "feedback");
                // For answer favorites the user list is keyed by answerId, while the image still
                // opens the parent ask by askId.
                feedbackIntent.setFeedbackBaseIntent(baseIntent);

                imageIntent = new Intent(context, AskDetailActivity.class);
                imageIntent.putExtra("ASK_ID", this.askId);
                feedbackIntent.setFeedbackImageIntent(imageIntent);
            }
        } else if (eventType == FeedbackEventType.ASK_PUT_STAR.getEventNumber()
                || eventType == FeedbackEventType.ASK_CHECK_STAR.getEventNumber()
                || eventType == FeedbackEventType.ASK_ADD_ANSWER.getEventNumber()) {
            // ユーザがつけた評点が公開された / ユーザが自分のアスクを見た / 回答がついた
            baseIntent = new Intent(context, AskDetailActivity.class);
            // Star and new-answer events carry no users, so text and image both open the ask.
            baseIntent.putExtra("ASK_ID", this.askId);

            feedbackIntent.setFeedbackBaseIntent(baseIntent);
            feedbackIntent.setFeedbackImageIntent(baseIntent);
        } else if (eventType == FeedbackEventType.STORE_UPDATE.getEventNumber()) {
            // One updated store opens that store directly; zero or more than one go to a list
            // screen that takes the ids as one comma-joined string, e.g. ["4","7"] becomes "4,7".
            if (this.storeIds.size() == 1) {
                baseIntent = new Intent(context, StoreDetailActivity.class);
                baseIntent.putExtra("ID", storeIds.get(0));
                feedbackIntent.setFeedbackBaseIntent(baseIntent);
                feedbackIntent.setFeedbackImageIntent(baseIntent);
            } else {
                baseIntent = new Intent(context, StoreListByIdsActivity.class);
                baseIntent.putExtra("STORE_IDS", Util.joinString(storeIds, ","));

                feedbackIntent.setFeedbackBaseIntent(baseIntent);
                feedbackIntent.setFeedbackImageIntent(baseIntent);
            }
        }
        else {
            // どの条件にも当てはまらない場合TOPへ
            baseIntent = new Intent(context, HomeActivity.class);
            // Fallback for event types with no branch above, such as a type that parse marked as
            // an error.
            feedbackIntent.setFeedbackBaseIntent(baseIntent);
            feedbackIntent.setFeedbackImageIntent(baseIntent);
        }

        // Never null; both intents have been set by whichever branch ran.
        return feedbackIntent;
    }


    /**
     * Reads the common header, then dispatches on event_type to the matching event_value layout.
     * Any missing key or wrong type raises JSONException, which the catch turns into hasError.
     */
    private void parse(JSONObject feedbackJSONObject) {

        try {
            // The header is read before anything else, because both the read-state lookup and the
            // branch choice below depend on it.
            this.eventType = feedbackJSONObject.getInt("event_type");
            this.feedbackId = feedbackJSONObject.getInt("feedback_id");
            this.updateTime = feedbackJSONObject.getLong("update_time");

            // Runs before event_value is read, so the read state is known even when the rest of
            // the object fails to parse.
            this.detectUnread(this.feedbackId, this.eventType, this.updateTime);

            // A missing event_value throws here, leaving only the header fields and alreadyRead
            // set.
            JSONObject eventValue = feedbackJSONObject.getJSONObject("event_value");

            // Each branch sets eventText, createTime and eventImageUrl from its own layout; the
            // image comes directly from the JSON or is built from an id.
            if (eventType == FeedbackEventType.ANNOUNCE.getEventNumber()) {
                // お知らせ
                this.url = eventValue.getString("url");
                this.eventImageUrl = eventValue.getString("image");
                this.eventText = eventValue.getString("message");
                this.createTime = eventValue.getString("time");
            } else if (eventType == FeedbackEventType.ITEM_DISCOUNT.getEventNumber() || eventType == FeedbackEventType.ITEM_SMALL_STOCK.getEventNumber()) {
                // お気に入りにしたアイテムが値下げ・在庫僅少になった
                JSONObject itemInfoJSONObject = eventValue.getJSONObject("item_info");
                // The item image URL is derived from the item id with Util.getItemImageUrl rather
                // than read from the JSON.
                this.itemId = itemInfoJSONObject.getString("item_id");
                this.eventImageUrl = Util.getItemImageUrl(this.itemId, "_org.jpg");
                this.eventText = eventValue.getString("message");
                this.createTime = eventValue.getString("time");
            } else if (eventType == FeedbackEventType.USER_SET_LIKE.getEventNumber()) {
                // ユーザのコーディネートがいいねされた
                JSONObject setsInfo = eventValue.getJSONObject("sets_info");
                // This local array shares its name with the field; the field is reached only
                // through this.fromUsers below.
                JSONArray fromUsers = eventValue.getJSONArray("from_users");

                // users_count is required for this event, so an entry without it fails to parse.
                this.usersCount = eventValue.getInt("users_count");

                // A new list is made per parse, so each Feedback owns its own fromUsers.
                this.fromUsers = new ArrayList<FeedbackUser>();

                for (int i = 0; i < fromUsers.length(); i++) {
                    JSONObject fromUser = fromUsers.getJSONObject(i);
                    // フィードバック表示のためのユーザの画像は小を使う
                    String imageUrl = fromUser.getJSONObject("image_links").getString("image_link_s");
                    this.fromUsers.add(new FeedbackUser(
                        fromUser.getString("nickname"),
                        fromUser.getString("user_id"),
                        imageUrl)
                    );
                }

                this.setId = setsInfo.getString("set_id");
                // The set image URL is derived from the set id with Util.getSetsImageUrl.
                this.eventImageUrl = Util.getSetsImageUrl(this.setId, "_m.jpg");
                this.eventText = eventValue.getString("message");
                this.createTime = eventValue.getString("time");
            } else if (eventType == FeedbackEventType.USER_SET_COMMENT.getEventNumber()) {
                // ユーザのコーディネートにコメントがついた
                JSONObject setsInfo = eventValue.getJSONObject("sets_info");
                // The comment event also requires comment_info, whose parent_comment_id later
                // decides between the comment and reply screens.
                JSONArray fromUserArray = eventValue.getJSONArray("from_users");
                JSONObject commentInfo = eventValue.getJSONObject("comment_info");

                this.fromUsers = new ArrayList<FeedbackUser>();

                for (int i = 0; i < fromUserArray.length(); i++) {
                    JSONObject fromUser = fromUserArray.getJSONObject(i);
                    // フィードバック表示のためのユーザの画像は小を使う
                    String imageUrl = fromUser.getJSONObject("image_links").getString("image_link_s");
                    this.fromUsers.add(new FeedbackUser(
                            fromUser.getString("nickname"),
                            fromUser.getString("user_id"),
                            imageUrl)
                    );
                }

                this.setId = setsInfo.getString("set_id");
                // Read as a string; getActionIntent compares it to "0".
                this.commentParentId = commentInfo.getString("parent_comment_id");
                this.eventImageUrl = Util.getSetsImageUrl(this.setId, "_m.jpg");
                this.eventText = eventValue.getString("message");
                this.createTime = eventValue.getString("time");
            } else if (eventType == FeedbackEventType.USER_WIN_PRIZE.getEventNumber()) {
                // ユーザが賞を取った
                JSONObject contestInfo = eventValue.getJSONObject("contest_info");
                // Prize events take their image from contest_info, and read no users or set id.
                this.eventImageUrl = contestInfo.getString("push_image_url");
                this.eventText = eventValue.getString("message");
                this.createTime = eventValue.getString("time");
            } else if (eventType == FeedbackEventType.USER_PUBLISHED_ARTICLE.getEventNumber()) {
                // ユーザがクリップに選ばれた
                JSONObject setsInfo = eventValue.getJSONObject("sets_info");
                // Published-article events read the set id for the image URL only; the award
                // screen in getActionIntent does not use it.
                this.setId = setsInfo.getString("set_id");
                this.eventImageUrl = Util.getSetsImageUrl(this.setId, "_m.jpg");
                this.eventText = eventValue.getString("message");
                this.createTime = eventValue.getString("time");
            } else if (eventType == FeedbackEventType.USER_FOLLOW.getEventNumber()) {
                // ユーザがフォローされた
                JSONArray fromUsers = eventValue.getJSONArray("from_users");

                // Like the other user events, users_count is required here.
                this.usersCount = eventValue.getInt("users_count");

                this.fromUsers = new ArrayList<FeedbackUser>();
                for (int i = 0; i < fromUsers.length(); i++) {
                    JSONObject fromUser = fromUsers.getJSONObject(i);
                    // フィードバック表示のためのユーザの画像は小を使う
                    String imageUrl = fromUser.getJSONObject("image_links").getString("image_link_s");
                    this.fromUsers.add(new FeedbackUser(
                            fromUser.getString("nickname"),
                            fromUser.getString("user_id"),
                            imageUrl)
                    );
                }

                // The entry image is the first follower's small image; an empty from_users array
                // makes getJSONObject(0) throw, so the entry is marked as an error.
                this.eventImageUrl = fromUsers.getJSONObject(0).getJSONObject("image_links").getString("image_link_s");
                this.eventText = eventValue.getString("message");
                this.createTime = eventValue.getString("time");
            } else if (eventType == FeedbackEventType.LIKE_BRAND_ITEM.getEventNumber()) {
                // いいねをもらったブランドの新着商品
                JSONObject itemInfoJSONObject = eventValue.getJSONObject("item_info");
                // Brand ids are copied in JSON order; getActionIntent later joins them with
                // commas.
                JSONArray brandIds = eventValue.getJSONArray("brand_ids");
                // Passed unchanged to the brand item summary screen as create_date.
                this.itemUpdateTime = eventValue.getString("item_update_time");
                this.brandIds = new ArrayList<String>();

                for (int i = 0; i < brandIds.length(); i++) {
                    this.brandIds.add(brandIds.getString(i));
                }

                this.itemId = itemInfoJSONObject.getString("item_id");
                this.eventImageUrl = Util.getItemImageUrl(this.itemId, "_org.jpg");
                this.eventText = eventValue.getString("message");
                this.createTime = eventValue.getString("time");
            } else if (eventType == FeedbackEventType.ASK_LIKE.getEventNumber()) {
                // Askがいいねされた
                JSONObject askInfo = eventValue.getJSONObject("ask_info");
                JSONArray fromUsers = eventValue.getJSONArray("from_users");

                this.usersCount = eventValue.getInt("users_count");

                this.fromUsers = new ArrayList<FeedbackUser>();

                for (int i = 0; i < fromUsers.length(); i++) {
                    JSONObject fromUser = fromUsers.getJSONObject(i);
                    // フィードバック表示のためのユーザの画像は小を使う
                    String imageUrl = fromUser.getJSONObject("image_links").getString("image_link_s");
                    this.fromUsers.add(new FeedbackUser(
                                    fromUser.getString("nickname"),
                                    fromUser.getString("user_id"),
                                    imageUrl)
                    );
                }

                this.askId = askInfo.getString("ask_id");
                // Ask events take their image from the ask's images object instead of building a
                // URL.
                this.eventImageUrl = askInfo.getJSONObject("images").getString("m_image");
                this.eventText = eventValue.getString("message");
                this.createTime = eventValue.getString("time");
            } else if (eventType == FeedbackEventType.ASK_ANSWER_FAVORITE.getEventNumber()) {
                // Askの回答がお気に入りされた
                JSONObject askInfo = eventValue.getJSONObject("ask_info");
                // answer_info is required here because the multi-user list is keyed by answerId.
                JSONObject answerInfo = eventValue.getJSONObject("answer_info");
                JSONArray fromUsers = eventValue.getJSONArray("from_users");

                this.usersCount = eventValue.getInt("users_count");

                this.fromUsers = new ArrayList<FeedbackUser>();

                for (int i = 0; i < fromUsers.length(); i++) {
                    JSONObject fromUser = fromUsers.getJSONObject(i);
                    // フィードバック表示のためのユーザの画像は小を使う
                    String imageUrl = fromUser.getJSONObject("image_links").getString("image_link_s");
                    this.fromUsers.add(new FeedbackUser(
                                    fromUser.getString("nickname"),
                                    fromUser.getString("user_id"),
                                    imageUrl)
                    );
                }

                this.askId = askInfo.getString("ask_id");
                this.answerId = answerInfo.getString("answer_id");
                this.eventImageUrl = askInfo.getJSONObject("images").getString("m_image");
                this.eventText = eventValue.getString("message");
                this.createTime = eventValue.getString("time");
            } else if (eventType == FeedbackEventType.ASK_PUT_STAR.getEventNumber()
                    || eventType == FeedbackEventType.ASK_CHECK_STAR.getEventNumber()
                    || eventType == FeedbackEventType.ASK_ADD_ANSWER.getEventNumber()) {
                // ユーザがつけた評点が公開された / ユーザが自分のアスクを見た / 回答がついた
                JSONObject askInfo = eventValue.getJSONObject("ask_info");

                // These three events only need the ask id and its image.
                this.askId = askInfo.getString("ask_id");
                this.eventImageUrl = askInfo.getJSONObject("images").getString("m_image");
                this.eventText = eventValue.getString("message");
                this.createTime = eventValue.getString("time");
            } else if (eventType == FeedbackEventType.STORE_UPDATE.getEventNumber()) {
                // Store ids are appended to the list created at field declaration; this event
                // reads no users.
                JSONArray jsonUpdateStoreIds = eventValue.getJSONArray("update_store_ids");
                for (int i = 0; i < jsonUpdateStoreIds.length(); i++) {
                    String id = jsonUpdateStoreIds.getString(i);
                    storeIds.add(id);
                }
                // Read after the ids, so a missing image still leaves storeIds filled and sets
                // hasError.
                eventImageUrl = eventValue.getString("image");
                eventText = eventValue.getString("message");
                createTime = eventValue.getString("time");
            }
            else {
                // Unknown event types are flagged here; the header fields and read state are
                // already set, and getActionIntent sends such entries to HomeActivity.
                hasError = true;
            }
        }
        catch (JSONException e) {
            // The exception is logged and swallowed, so callers must check hasError() to detect a
            // bad entry.
            hasError = true;
            e.printStackTrace();
        }
    }

    /**
     * An immutable user shown in an entry; the constructor takes nickname first, then userId, then
     * imageUrl, in a different order from the fields.
     */
    public static class FeedbackUser {
        private final String userId;
        private final String nickname;
        private final String imageUrl;

        public FeedbackUser(String nickname, String userId, String imageUrl) {
            // Newlines are removed from the nickname before it is stored.
            this.nickname = nickname.replace("\n", "");
            this.userId = userId;
            this.imageUrl = imageUrl;
        }

        @Nullable
        public String getNickname() {
            return nickname;
        }

        @Nullable
        public String getUserId() {
            return userId;
        }

        @Nullable
        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * Holds the two tap targets that getActionIntent builds; both are null until set.
     */
    public static class FeedbackIntent {
        private Intent feedbackBaseIntent;
        private Intent feedbackImageIntent;

        public void setFeedbackBaseIntent(Intent feedbackBaseIntent) {
            this.feedbackBaseIntent = feedbackBaseIntent;
        }

        public void setFeedbackImageIntent(Intent feedbackImageIntent) {
            this.feedbackImageIntent = feedbackImageIntent;
        }

        public Intent getFeedbackBaseIntent() {
            return feedbackBaseIntent;
        }

        public Intent getFeedbackImageIntent() {
            return feedbackImageIntent;
        }
    }
}
