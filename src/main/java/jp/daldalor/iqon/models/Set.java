/*
 * Models one posted coordinate ("set") and runs the network calls about it. A set is filled from a
 * server JSON object by parse, which also rebuilds its layout list into compact JSON and keeps it
 * only in Deflater-compressed form; getLayoutJSONArray inflates it again on demand. The public
 * action methods each start an AsyncTask: the request runs in doInBackground, and onPostExecute
 * turns the response into an event posted on the BusHolder bus, so callers get results by
 * subscribing to those events rather than from return values. MemCache is shared state: parsed
 * sets are stored there, DetailLoadTask answers from it when it can, and the delete and like tasks
 * remove or refresh entries.
 */
package jp.daldalor.iqon.models;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.CommentRefreshEvent;
import jp.daldalor.iqon.events.DeleteCommentEvent;
import jp.daldalor.iqon.events.LoadCommentEvent;
import jp.daldalor.iqon.events.LoadLikeUserListEvent;
import jp.daldalor.iqon.events.LoadOtherSetsEvent;
import jp.daldalor.iqon.events.LoadUsedItemsEvent;
import jp.daldalor.iqon.events.PostCommentEvent;
import jp.daldalor.iqon.events.SetDeleteEvent;
import jp.daldalor.iqon.events.SetLikeEvent;
import jp.daldalor.iqon.events.SetLoadEvent;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.MemCache;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Set implements Serializable {
    private String setId;
    private String title;
    private String description;
    private String templateId;
    private String userId;
    private String userAccount;
    private String userNickname;
    private String publishTime;
    private String updateTime;
    private String publishTimeJa;
    private int likeCount;
    private int commentCount;
    private boolean hotFlag;
    /**
     * Whether LikeTask may put this set back into MemCache after a successful like or unlike. It
     * is true for sets parsed from JSON, which cache themselves, and false for placeholders built
     * from an id alone, so a bare placeholder never ends up in the cache.
     */
    private boolean isRebuildMemCache = true;
    /**
     * Deflater-compressed UTF-8 bytes of the layout JSON array that parse builds; read back only
     * through getLayoutJSONArray.
     */
    private byte[] layoutsJson;
    /**
     * Number of valid compressed bytes in layoutsJson, passed to the Inflater as the input length.
     */
    private int compressedJSONLength;
    /**
     * Byte length of the uncompressed layout JSON. getLayoutJSONArray sizes its output buffer with
     * it, so the inflated text fits exactly.
     */
    private int layoutJSONRawLength;
    /**
     * Comma-separated tag text exactly as received; getTagsList splits it.
     */
    private String tags;
    /**
     * Item id string sent unchanged as the item_id parameter by UsedItemsLoadTask.
     */
    private String items;
    private String themeTitle;
    private String themeId;
    private String userProfileImageUrl;
    /**
     * Boxed so LikeTask can flip it in place. parse sets it to true only for a non-zero is_like
     * and to false when the key is absent or null.
     */
    private Boolean isLike;
    private String contestId;
    private String orgAskId;

    /**
     * Placeholder holding only the id, for calling the instance actions without a full parse.
     * Every other field keeps its Java default, including null text fields and a null isLike.
     */
    public Set(String setId) {
        this.setId = setId;
        this.isRebuildMemCache = false;
    }

    /**
     * Parses the server JSON and then registers the result in MemCache. The object is cached even
     * when parse stopped early on a missing required key, because parse catches its own
     * exceptions.
     */
    public Set(JSONObject setJSONObject) {
        parse(setJSONObject);
        MemCache.setSet(this);
    }

    public String getSetId() {
        return this.setId;
    }

    public String getTitle() {
        // Returns the title on a single line by removing every newline character.
        return title.replace("\n", "");
    }

    public String getDescription() {
        return description;
    }

    /**
     * Takes the first line of the description and shortens it with Util.roundString using 30. Any
     * exception, such as a null description on an id-only set, is printed and "-" is returned
     * instead.
     */
    public String getShortDescription() {
        try {
            String[] strings = this.description.split("\n");

            String descriptionFirstLineString;
            if (strings[0] != null) {
                descriptionFirstLineString = strings[0];
            } else {
                descriptionFirstLineString = strings[1];
            }
            return Util.roundString(descriptionFirstLineString, 30);
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    public Boolean isLike() {
        return isLike;
    }

    public void setIsLike(Boolean isLike) {
        this.isLike = isLike;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isHotFlag() {
        return hotFlag;
    }

    public String getTagsString() {
        return tags;
    }

    public List<String> getTagsList() {
        List<String> result;
        try {
            if (this.tags == null) {
                result = new ArrayList<>();
            } else {
                result = new ArrayList<>();
                for (String tag : this.tags.split(",")) {
                    result.add(tag.trim().replace("　", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getPublishTimeJa() {
        return publishTimeJa;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getAuthorName() {
        // Prefers the nickname, which parse strips of newlines, and falls back to the account name
        // when no nickname was supplied.
        return this.userNickname  != null ? this.userNickname : this.userAccount;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    /**
     * Reverses the compression done at the end of parse. The raw length recorded there sizes the
     * output buffer, so one inflate call can restore the whole text. The bytes are then decoded as
     * UTF-8 and parsed into a JSONArray whose objects carry id, width, height, left, top and
     * matrix.
     */
    public JSONArray getLayoutJSONArray() throws DataFormatException, UnsupportedEncodingException, JSONException {
        // decompress data
        Inflater decompresser = new Inflater();
        decompresser.setInput(this.layoutsJson, 0, this.compressedJSONLength);
        byte[] result = new byte[this.layoutJSONRawLength];
        int resultLength = decompresser.inflate(result);
        // Releases the Inflater's native memory; the Inflater is not reused after this.
        decompresser.end();

        // create json string
        String outputString = new String(result, 0, resultLength, "UTF-8");
        JSONArray jsonArray = new JSONArray(outputString);

        return jsonArray;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getThemeTitle() {
        return themeTitle;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getContestId() {
        return contestId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getOrgAskId() {
        return orgAskId;
    }

    public static void find(String setId, UserSession userSession)
    {
        // The result arrives as a SetLoadEvent, served from MemCache when the set is already
        // cached and from the API otherwise.
        DetailLoadTask task = new DetailLoadTask(setId, userSession);
        task.execute();
    }

    public static void delete(String setId, UserSession userSession)
    {
        // Completion is reported as a SetDeleteEvent. The set is removed from MemCache whether or
        // not the server accepted the delete.
        DeleteTask task = new DeleteTask(setId, userSession);
        task.execute();
    }

    public void like(UserSession userSession) {
        // Flips isLike and likeCount at once, before the request runs, and undoes the flip if the
        // server call does not return HTTP 200. A SetLikeEvent follows either way.
        LikeTask task = new LikeTask(this, userSession);
        task.execute();
    }

    public void loadLikeUsers(int count) {
        LikeUserLoadTask task = new LikeUserLoadTask(this, count);
        task.execute();
    }

    public void postComment(UserSession userSession, String comment) {
        // A parent id of 0 marks a top-level comment; PostCommentTask sends parent_comment_id only
        // for positive ids.
        PostCommentTask task = new PostCommentTask(this, userSession, comment, 0);
        task.execute();
    }

    public void postComment(UserSession userSession, String comment, int parentCommentId) {
        PostCommentTask task = new PostCommentTask(this, userSession, comment, parentCommentId);
        task.execute();
    }

    public void deleteComment(UserSession userSession, int commentId) {
        DeleteCommentTask task = new DeleteCommentTask(this, userSession, commentId);
        task.execute();
    }

    public void loadCommentList() {
        CommentListLoadTask task = new CommentListLoadTask(this);
        task.execute();
    }

    public void refreshCommentList(int position) {
        // Reloads the full comment list like loadCommentList, but reports it as a
        // CommentRefreshEvent that also carries the position when it is positive.
        CommentListRefreshTask task = new CommentListRefreshTask(this, position);
        task.execute();
    }

    public void loadUsedItemList(UserSession userSession)
    {
        UsedItemsLoadTask task = new UsedItemsLoadTask(this, userSession);
        task.execute();
    }

    public void loadAuthorInfo(UserSession userSession) {
        // The author lookup is delegated to User.find, so its result comes through whatever event
        // that method posts, not through an event from this class.
        User.find(this.userId, userSession);
    }

    public void loadOtherSetList(UserSession userSession, int count) {
        // Requests one set more than asked for, because the current set may appear in its author's
        // list and is filtered out.
        OtherSetListLoadTask task = new OtherSetListLoadTask(this, userSession, count);
        task.execute();
    }

    /**
     * Fills the fields in a fixed order. set_id, user_id, profile_image and layouts are read with
     * getters that throw on a missing key. Any exception is caught at the end, so fields assigned
     * before the failure keep their values and the rest keep defaults; a missing profile_image,
     * for example, leaves the theme fields, the times, org_ask_id and the layout data unset.
     * Optional keys are guarded with isNull and either fall back to "-", 0 or false, or stay null.
     */
    private void parse(JSONObject setJSONObject) {
        try {
            this.setId = String.valueOf(setJSONObject.getInt("set_id"));

            if (!setJSONObject.isNull("title")) {
                this.title = setJSONObject.getString("title");
            } else {
                this.title = "-";
            }

            if (!setJSONObject.isNull("comment")) {
                this.description = setJSONObject.getString("comment");
            } else {
                this.description = "-";
            }

            this.userId = String.valueOf(setJSONObject.getInt("user_id"));

            if (!setJSONObject.isNull("template_id")) {
                this.templateId = setJSONObject.getString("template_id");
            }

            if (!setJSONObject.isNull("contest_id")) {
                this.contestId = setJSONObject.getString("contest_id");
            }

            if (!setJSONObject.isNull("nickname")) {
                this.userNickname = setJSONObject.getString("nickname").replace("\n", "");
            }

            if (!setJSONObject.isNull("account")) {
                this.userAccount = setJSONObject.getString("account");
            }

            if (!setJSONObject.isNull("time")) {
                this.publishTimeJa = setJSONObject.getString("time");
            }

            if (!setJSONObject.isNull("favorite_count")) {
                this.likeCount = setJSONObject.getInt("favorite_count");
            } else {
                this.likeCount = 0;
            }

            if (!setJSONObject.isNull("hot_flag")) {
                int hotFlag = setJSONObject.getInt("hot_flag");
                // Only the value 1 counts as hot; 0, 2 or any other integer gives false.
                this.hotFlag = (hotFlag == 1) ? true : false;
            } else {
                this.hotFlag = false;
            }

            if (!setJSONObject.isNull("tags")) {
                this.tags = setJSONObject.getString("tags");
            }

            if (!setJSONObject.isNull("items")) {
                this.items = setJSONObject.getString("items");
            }

            if (!setJSONObject.isNull("comment_count")) {
                this.commentCount = setJSONObject.getInt("comment_count");
            } else {
                this.commentCount = 0;
            }

            if (!setJSONObject.isNull("is_like")) {
                Integer isLikeInteger = setJSONObject.getInt("is_like");
                // Any non-zero value means liked, so both 1 and 2 give true.
                this.isLike =  isLikeInteger != 0 ? true : false;
            } else {
                this.isLike = false;
            }

            this.userProfileImageUrl = setJSONObject.getString("profile_image");

            if (!setJSONObject.isNull("theme_id")) {
                this.themeId = setJSONObject.getString("theme_id");
            }
            if (!setJSONObject.isNull("theme_title")) {
                this.themeTitle = setJSONObject.getString("theme_title");

            }

            if (!setJSONObject.isNull("publish_time")) {
                this.publishTime = setJSONObject.getString("publish_time");
            }
            if (!setJSONObject.isNull("update_time")) {
                this.updateTime = setJSONObject.getString("update_time");
            }

            if (!setJSONObject.isNull("org_ask_id")) {
                this.orgAskId = setJSONObject.getString("org_ask_id");
            }

            // 投稿に紐付いた layout を取得し、圧縮して保持する
            JSONArray jsonArray = setJSONObject.getJSONArray("layouts");
            List<String> jsonList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String itemId = String.valueOf(jsonObject.getInt("id"));
                int width = jsonObject.getInt("width");
                int height = jsonObject.getInt("height");
                int left = (int) Math.round(jsonObject.getDouble("left"));
                int top = (int) Math.round(jsonObject.getDouble("top"));
                JSONArray matrixJSONArray = jsonObject.getJSONArray("matrix");
                String jsonStringTmp = String.format("{\"id\":%s,\"width\":%d,\"height\":%d,\"left\":%d,\"top\":%d,\"matrix\":[%f, %f, %f, %f, %f, %f]}",
                        itemId, width, height, left, top,
                        (float)matrixJSONArray.getDouble(0), (float)matrixJSONArray.getDouble(1), (float)matrixJSONArray.getDouble(2),
                        (float)matrixJSONArray.getDouble(3), (float)matrixJSONArray.getDouble(4), (float)matrixJSONArray.getDouble(5));
                jsonList.add(jsonStringTmp);
            }

            // Joins the entries with commas and wraps them in brackets. An empty layouts array
            // therefore still yields "[]", which is 2 bytes long.
            String layoutJSON = Util.joinString(jsonList, ",");
            layoutJSON = "[" + layoutJSON + "]";
            byte[] layoutJSONBytes = layoutJSON.getBytes("UTF-8");
            this.layoutJSONRawLength = layoutJSONBytes.length;

            // compress data
            byte[] layoutCompressedJSONBytes = new byte[layoutJSONBytes.length];
            Deflater compressor = new Deflater();
            compressor.setInput(layoutJSONBytes);
            compressor.finish();
            ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
            // finish() was called first, so deflate flushes everything and finished() becomes true
            // once the last compressed byte has been produced.
            while (!compressor.finished()) {
                int compressedChunkLength = compressor.deflate(layoutCompressedJSONBytes);
                compressedStream.write(layoutCompressedJSONBytes, 0, compressedChunkLength);
            }
            // Frees the Deflater's native memory before the compressed bytes and their length are
            // stored.
            compressor.end();
            this.compressedJSONLength = compressedStream.size();

            this.layoutsJson = compressedStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one set by id. When MemCache already holds the set, the task cancels itself in
     * onPreExecute; AsyncTask then calls onCancelled instead of onPostExecute, and onCancelled
     * posts the cached copy.
     */
    private static class DetailLoadTask extends AsyncTask<Void, Void, ApiRequest> {
        private String setId;
        private UserSession userSession;

        public DetailLoadTask(String setId, UserSession userSession) {
            this.setId = setId;
            this.userSession = userSession;
        }

        @Override
        protected void onPreExecute() {
            Set set = MemCache.getSet(this.setId);
            if (set != null) {
                this.cancel(true);
            }
        }
        @Override
        protected void onCancelled()
        {
            // The cache is read again because this callback also runs when the task is cancelled
            // from outside; in that case the set may not be cached, and a failed event is posted.
            Set set = MemCache.getSet(this.setId);
            SetLoadEvent setLoadEvent = new SetLoadEvent();
            if (set != null) {
                setLoadEvent.setSuccess(true);
                setLoadEvent.setSet(set);
            } else {
                setLoadEvent.setSuccess(false);
            }
            BusHolder.get().post(setLoadEvent);
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest;

            try {
                apiRequest = new ApiRequest();
                apiRequest.setPath("sets/" + this.setId);
                // like_user_id makes the server report whether the session user has liked the set;
                // parse reads that as is_like.
                apiRequest.setParam("like_user_id", this.userSession.getUserId());

                apiRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
                apiRequest = null;
            }

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            SetLoadEvent setLoadEvent = new SetLoadEvent();
            try {
                // Only an HTTP 200 response with a non-null results array counts as success. The
                // first element becomes a new Set, which also stores itself in MemCache. Every
                // other outcome, including an exception while parsing, falls through to a failed
                // event.
                if (apiRequest != null && apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject response = apiRequest.getJSONResponse();
                    if (!response.isNull("results")) {
                        JSONObject setJSONObject = response.getJSONArray("results").getJSONObject(0);

                        setLoadEvent.setSuccess(true);
                        setLoadEvent.setSet(new Set(setJSONObject));
                        BusHolder.get().post(setLoadEvent);
                        return;
                    }
                }

                setLoadEvent.setSuccess(false);
            } catch (Exception e) {
                setLoadEvent.setSuccess(false);
                e.printStackTrace();
            }
            BusHolder.get().post(setLoadEvent);
        }
    }

    /**
     * Loads the full item records for the ids stored in the set's items field and posts them as a
     * LoadUsedItemsEvent tagged with this set's id.
     */
    private static class UsedItemsLoadTask extends AsyncTask<Void, Void, ApiRequest> {
        private Set set;
        private UserSession userSession;

        public UsedItemsLoadTask(Set set, UserSession userSession)
        {
            this.set = set;
            this.userSession = userSession;
        }

        @Override
        protected ApiRequest doInBackground(Void... v)
        {
            ApiRequest apiRequest;
            try {
                apiRequest = new ApiRequest();
                apiRequest.setPath("/item/");
                apiRequest.setParam("fieldgroup", "large");
                apiRequest.setParam("item_id", this.set.items);
                apiRequest.setParam("like_user_id", this.userSession.getUserId());

                apiRequest.execute();
            } catch (Exception e) {
                apiRequest = null;
                e.printStackTrace();
            }

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest)
        {
            LoadUsedItemsEvent loadUsedItemsEvent = new LoadUsedItemsEvent();
            // The set id goes on every event, including failures, so subscribers can tell which
            // set a result belongs to.
            loadUsedItemsEvent.setSetId(this.set.getSetId());
            // Created before the try so success, HTTP failure and exception all post a non-null
            // list. Failures post it empty.
            List<Item> items = new ArrayList<>();
            try {
                if (apiRequest != null && apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JSONArray jsonArray = apiRequest.getJSONResponse().getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemJSONObject = jsonArray.getJSONObject(i);
                        Item item = new Item(itemJSONObject);
                        items.add(item);
                    }

                    loadUsedItemsEvent.setSuccess(true);
                    loadUsedItemsEvent.setMessage("success");
                    loadUsedItemsEvent.setItems(items);
                } else {
                    loadUsedItemsEvent.setSuccess(false);
                    loadUsedItemsEvent.setMessage("failed");
                    loadUsedItemsEvent.setItems(items);
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadUsedItemsEvent.setSuccess(false);
                loadUsedItemsEvent.setMessage(e.getMessage());
                loadUsedItemsEvent.setItems(items);
            }
            BusHolder.get().post(loadUsedItemsEvent);
        }
    }

    /**
     * Deletes a set with the session's cookie and user id. This doInBackground has no try block,
     * so an exception thrown there is not turned into a failed event here.
     */
    private static class DeleteTask extends AsyncTask<Void, Void, ApiRequest> {
        private String setId;
        private UserSession userSession;

        public DeleteTask(String setId, UserSession userSession) {
            this.setId = setId;
            this.userSession = userSession;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = new ApiRequest("www.api-host.example");
            apiRequest.setSchema("https");
            apiRequest.setPath("/api/v2/sets/delete");
            apiRequest.setParam("user_id", this.userSession.getUserId());
            apiRequest.setParam("set_id", this.setId);
            apiRequest.setCookie(this.userSession.getSessionCookie());
            apiRequest.setUserAgent("IQON from Android Mobile");

            apiRequest.execute();

            // check credibility of request
            ApiControllerChecker apiControllerChecker = new ApiControllerChecker(apiRequest, this.userSession);
            apiControllerChecker.setHttpMethod("GET");
            apiControllerChecker.executeValidation();

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            SetDeleteEvent setDeleteEvent = new SetDeleteEvent();
            try {
                // Only HTTP 200 counts as success; any other code, or an exception while reading
                // it, gives a failed event.
                if (apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    setDeleteEvent.setSuccess(true);
                } else {
                    setDeleteEvent.setSuccess(false);
                }
            } catch (Exception e) {
                setDeleteEvent.setSuccess(false);
            }

            // The set is dropped from the cache on success and on failure alike, so a later find
            // fetches it from the server again.
            MemCache.removeSet(this.setId);

            BusHolder.get().post(setDeleteEvent);
        }
    }

    /**
     * Toggles the like state optimistically. onPreExecute changes the shared Set before the
     * request, doInBackground chooses the endpoint from the new state, and onPostExecute either
     * keeps the change and refreshes MemCache or reverses it.
     */
    private static class LikeTask extends AsyncTask<Void, Void, ApiRequest> {
        private Set set;
        private UserSession userSession;

        public LikeTask(Set set, UserSession userSession) {
            this.set = set;
            this.userSession = userSession;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. For example, a set with isLike false and 5
            // likes becomes isLike true with 6 likes here.
            if (this.set.isLike) {
                this.set.likeCount--;
            } else {
                this.set.likeCount++;
            }
            this.set.isLike = !this.set.isLike;
        }

        @Override
        protected ApiRequest doInBackground(Void... v) {
            ApiRequest apiRequest;
            try {
                apiRequest = new ApiRequest("www.api-host.example");
                apiRequest.setSchema("https");
                apiRequest.setCookie(this.userSession.getSessionCookie());
                apiRequest.setParam("user_id", this.userSession.getUserId());
                apiRequest.setParam("set_id", this.set.setId);
                apiRequest.setUserAgent("IQON from Android Mobile");

                // Reads the state already flipped in onPreExecute: a set that just became liked
                // calls /like, and one that just became unliked calls /unlike.
                if (this.set.isLike()) {
                    apiRequest.setPath("/api/v2/sets/like");
                } else {
                    apiRequest.setPath("/api/v2/sets/unlike");
                }

                apiRequest.execute();

                ApiControllerChecker apiControllerChecker = new ApiControllerChecker(apiRequest, this.userSession);
                apiControllerChecker.setHttpMethod("GET");
                apiControllerChecker.executeValidation();
            } catch (Exception e) {
                // Any exception, including one from the request or from the check, becomes a null
                // result, which onPostExecute treats as failure and reverts.
                apiRequest = null;
            }
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest iqonApi) {
            SetLikeEvent setLikeEvent = new SetLikeEvent();
            try {
                if (iqonApi != null && iqonApi.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // Drops any cached entry and, if this set may be cached, stores this instance
                    // with its updated like state.
                    MemCache.removeSet(this.set.setId);

                    if (this.set.isRebuildMemCache) {
                        MemCache.setSet(this.set);
                    }
                    setLikeEvent.setSuccess(true);
                    setLikeEvent.setMessage("成功しました");
                } else {
                    // Reverses the optimistic toggle. In the example above, isLike true with 6
                    // likes returns to false with 5. An exception in the success branch skips this
                    // reversal.
                    if (this.set.isLike) {
                        this.set.likeCount--;
                    } else {
                        this.set.likeCount++;
                    }
                    this.set.isLike = !this.set.isLike;
                    setLikeEvent.setSuccess(false);
                    setLikeEvent.setMessage("失敗しました");
                }
            } catch (Exception e) {
                e.printStackTrace();
                setLikeEvent.setSuccess(false);
                setLikeEvent.setMessage(e.getMessage());
            }
            BusHolder.get().post(setLikeEvent);
        }
    }

    /**
     * Loads up to count users who liked the set. Only an HTTP 200 response calls setSuccess(true)
     * and setUsers; a non-200 or null response posts the event without calling either setter, and
     * only an exception calls setSuccess(false).
     */
    private static class LikeUserLoadTask extends AsyncTask<Void, Void, ApiRequest> {
        private Set set;
        private int count;

        public LikeUserLoadTask(Set set, int count)
        {
            this.set = set;
            this.count = count;
        }

        @Override
        protected ApiRequest doInBackground(Void... voids)
        {
            ApiRequest apiRequest;

            try {
                apiRequest = new ApiRequest();
                apiRequest.setPath("/sets/" + this.set.getSetId() + "/user/");
                // count is passed straight through as the server's limit, so the list holds at
                // most that many users if the server honors it.
                apiRequest.setParam("limit", this.count);

                apiRequest.execute();
            } catch (Exception e) {
                apiRequest = null;
                e.printStackTrace();
            }

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest)
        {
            LoadLikeUserListEvent loadLikeUserListEvent = new LoadLikeUserListEvent();
            try {
                if (apiRequest != null && apiRequest.getResponseCode() ==  HttpURLConnection.HTTP_OK) {
                    JSONArray jsonArray = apiRequest.getJSONResponse().getJSONArray("results");
                    ArrayList<User> users = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        User user = new User(jsonArray.getJSONObject(i));
                        users.add(user);
                    }

                    loadLikeUserListEvent.setSuccess(true);
                    loadLikeUserListEvent.setUsers(users);
                }
            } catch (Exception e) {
                loadLikeUserListEvent.setSuccess(false);
                e.printStackTrace();
            }

            BusHolder.get().post(loadLikeUserListEvent);
        }
    }

    /**
     * Posts a comment, or a reply when parentId is positive, with a POST request. On success the
     * server's results array is parsed into SetComment objects and posted with the parent id.
     */
    private static class PostCommentTask extends AsyncTask<Void, Void, ApiRequest> {
        private Set set;
        private UserSession userSession;
        private String comment;
        private int parentId;

        public PostCommentTask(Set set, UserSession userSession, String comment, int parentId) {
            this.set = set;
            this.userSession = userSession;
            this.comment = comment;
            this.parentId = parentId;
        }

        @Override
        protected ApiRequest doInBackground(Void... v) {
            ApiRequest apiRequest;
            try {
                apiRequest = new ApiRequest("www.api-host.example");
                apiRequest.setSchema("https");
                apiRequest.setPath("/api/v2/sets/" + this.set.setId + "/comment/");
                apiRequest.setParam("user_id", this.userSession.getUserId());
                apiRequest.setParam("comment", this.comment);
                // Zero or a negative id leaves parent_comment_id out, which makes the comment
                // top-level.
                if (this.parentId > 0) {
                    apiRequest.setParam("parent_comment_id", this.parentId);
                }
                apiRequest.setCookie(userSession.getSessionCookie());
                apiRequest.setUserAgent("IQON from Android Mobile");

                apiRequest.executePost();

                // check credibility of request
                ApiControllerChecker apiControllerChecker = new ApiControllerChecker(apiRequest, this.userSession);
                apiControllerChecker.setHttpMethod("POST");
                apiControllerChecker.executeValidation();
            } catch (Exception e) {
                apiRequest = null;
            }

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest iqonApi) {
            PostCommentEvent postCommentEvent = new PostCommentEvent();
            try {
                // A null request, meaning doInBackground failed, is sent to the catch block so it
                // gets the same failed event as a parsing error.
                if (iqonApi == null)
                    throw new Exception();
                if (iqonApi.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    List<SetComment> comments = new ArrayList<>();

                    JSONObject response = iqonApi.getJSONResponse();
                    if (!response.isNull("results")) {
                        JSONArray jsonArray = response.getJSONArray("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            comments.add(new SetComment(jsonObject));
                        }
                    }

                    // Sent as text even for top-level comments, so subscribers receive "0" in that
                    // case.
                    postCommentEvent.setParentCommentId(String.valueOf(this.parentId));
                    postCommentEvent.setSuccess(true);
                    postCommentEvent.setComments(comments);
                } else {
                    String message = "";
                    postCommentEvent.setParentCommentId(null);
                    postCommentEvent.setSuccess(false);
                    postCommentEvent.setComments(null);
                    JSONObject response = iqonApi.getJSONResponse();
                    // A message is taken from the response body only for HTTP 403 with a non-null
                    // message key; every other failure code posts an empty message.
                    if (iqonApi.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        if (!response.isNull("message")) {
                            message = response.getString("message");
                        }
                    }
                    postCommentEvent.setMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                postCommentEvent.setParentCommentId(null);
                postCommentEvent.setSuccess(false);
                postCommentEvent.setComments(null);
            }
            BusHolder.get().post(postCommentEvent);
        }
    }

    /**
     * Deletes a comment by id with a POST request. Like the post task, it turns the returned
     * results into SetComment objects.
     */
    static class DeleteCommentTask extends AsyncTask<Void, Void, ApiRequest> {
        private Set set;
        private UserSession userSession;
        private int commentId;

        public DeleteCommentTask(Set set, UserSession userSession, int commentId) {
            this.set = set;
            this.commentId = commentId;
            this.userSession = userSession;
        }

        @Override
        protected ApiRequest doInBackground(Void... v) {
            ApiRequest apiRequest;
            try {
                apiRequest = new ApiRequest("www.api-host.example");
                apiRequest.setSchema("https");
                apiRequest.setPath("/api/v2/sets/" + this.set.setId + "/comment_delete/");
                apiRequest.setParam("user_id", this.userSession.getUserId());
                apiRequest.setParam("comment_id", this.commentId);
                apiRequest.setCookie(this.userSession.getSessionCookie());

                apiRequest.executePost();

                // check credibility of request
                ApiControllerChecker apiControllerChecker = new ApiControllerChecker(apiRequest, userSession);
                apiControllerChecker.setHttpMethod("POST");
                apiControllerChecker.executeValidation();
            } catch (Exception e) {
                apiRequest = null;
            }

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest iqonApi) {
            DeleteCommentEvent deleteCommentEvent = new DeleteCommentEvent();
            try {
                // When the request is null or not HTTP 200, neither setter is called before the
                // event is posted; only the success branch and the catch block set a result.
                if (iqonApi != null && iqonApi.getResponseCode() == HttpURLConnection.HTTP_OK ) {

                    List<SetComment> comments = new ArrayList<>();

                    JSONObject response = iqonApi.getJSONResponse();
                    if (!response.isNull("results")) {
                        JSONArray jsonArray = response.getJSONArray("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            comments.add(new SetComment(jsonObject));
                        }
                    }

                    deleteCommentEvent.setSuccess(true);
                    deleteCommentEvent.setComments(comments);
                }
            } catch (Exception e) {
                e.printStackTrace();
                deleteCommentEvent.setSuccess(false);
                deleteCommentEvent.setComments(null);

            }
            BusHolder.get().post(deleteCommentEvent);
        }
    }

    /**
     * Fetches every comment of the set; the all and comments_relation parameters are both sent as
     * "1". An empty or null results array still counts as success with an empty list, while
     * failures post a null list.
     */
    private static class CommentListLoadTask extends AsyncTask<Void, Void, ApiRequest> {
        private Set set;

        public CommentListLoadTask(Set set) {
            this.set = set;
        }

        @Override
        protected ApiRequest doInBackground(Void... v) {
            ApiRequest apiRequest;
            try {
                apiRequest = new ApiRequest();
                apiRequest.setPath("/sets/" + this.set.setId + "/comment");
                apiRequest.setParam("all", "1");
                apiRequest.setParam("comments_relation", "1");
                apiRequest.execute();
            } catch (Exception e) {
                apiRequest = null;
            }

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            LoadCommentEvent loadCommentEvent = new LoadCommentEvent();
            try {
                if (apiRequest != null && apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    List<SetComment> comments = new ArrayList<>();

                    JSONObject response = apiRequest.getJSONResponse();
                    if (!response.isNull("results")) {
                        JSONArray jsonArray = response.getJSONArray("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            comments.add(new SetComment(jsonObject));
                        }
                    }

                    loadCommentEvent.setSuccess(true);
                    loadCommentEvent.setComments(comments);
                } else {
                    loadCommentEvent.setSuccess(false);
                    loadCommentEvent.setComments(null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                loadCommentEvent.setSuccess(false);
                loadCommentEvent.setComments(null);
            }
            BusHolder.get().post(loadCommentEvent);
        }
    }

    /**
     * Sends the same request as CommentListLoadTask but posts a CommentRefreshEvent, which lets
     * subscribers handle a reload apart from a first load.
     */
    private static class CommentListRefreshTask extends AsyncTask<Void, Void, ApiRequest> {
        private Set set;
        private int position = 0;

        public CommentListRefreshTask(Set set, int position) {
            this.set = set;
            this.position = position;
        }

        @Override
        protected ApiRequest doInBackground(Void... v) {
            ApiRequest apiRequest;
            try {
                apiRequest = new ApiRequest();
                apiRequest.setPath("/sets/" + this.set.setId + "/comment");
                apiRequest.setParam("all", "1");
                apiRequest.setParam("comments_relation", "1");
                apiRequest.execute();
            } catch (Exception e) {
                apiRequest = null;
            }

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            CommentRefreshEvent commentRefreshEvent = new CommentRefreshEvent();

            try {
                if (apiRequest != null && apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    List<SetComment> comments = new ArrayList<>();

                    JSONObject response = apiRequest.getJSONResponse();
                    if (!response.isNull("results")) {
                        JSONArray jsonArray = response.getJSONArray("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            comments.add(new SetComment(jsonObject));
                        }
                    }

                    commentRefreshEvent.setSuccess(true);
                    commentRefreshEvent.setComments(comments);

                    // The position is set only when positive, so 0 or a negative value leaves the
                    // event's position at its default.
                    if (this.position > 0) {
                        commentRefreshEvent.setPosition(this.position);
                    }
                } else {
                    commentRefreshEvent.setSuccess(false);
                    commentRefreshEvent.setComments(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                commentRefreshEvent.setSuccess(false);
                commentRefreshEvent.setComments(null);
            }

            BusHolder.get().post(commentRefreshEvent);
        }
    }

    /**
     * Loads other sets by the same author, leaving out the current one. At most count sets are
     * posted, together with the author's total set count from info.total.
     */
    private static class OtherSetListLoadTask extends AsyncTask<Void, Void, ApiRequest> {
        private Set set;
        private UserSession userSession;
        private int count;

        public OtherSetListLoadTask(Set set, UserSession userSession, int count)
        {
            this.set = set;
            this.userSession = userSession;
            this.count = count;
        }

        @Override
        protected ApiRequest doInBackground(Void... v)
        {
            ApiRequest apiRequest;
            try {
                 apiRequest = new ApiRequest();
                 apiRequest.setPath("/sets/");
                 apiRequest.setParam("user_id", this.set.userId);
                 // One extra is requested to make up for the current set possibly being in the
                 // page. With count 4 the limit is 5, so four other sets remain even when the
                 // current one is among the results.
                 apiRequest.setParam("limit", this.count + 1);
                 apiRequest.setParam("like_user_id", this.userSession.getUserId());
                 apiRequest.execute();
            } catch (Exception e) {
                apiRequest = null;
                e.printStackTrace();
            }

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            try {
                if (apiRequest != null && apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject response = apiRequest.getJSONResponse();

                    // 総コーデ数を取得
                    int count = 0;
                    if (!response.isNull("info")) {
                        count = response.getJSONObject("info").getInt("total");
                    }

                    // 「他の投稿」としてコーデ情報を追加
                    if (!response.isNull("results")) {
                        LoadOtherSetsEvent loadOtherSetsEvent = new LoadOtherSetsEvent();
                        List<Set> otherSets = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("results");
                        int length = jsonArray.length();

                        for (int i = 0; i < length; i++) {
                            String setId = jsonArray.getJSONObject(i).getString("set_id");
                            // Both ids are strings: this.set.setId came from String.valueOf of an
                            // int, and getString converts a numeric set_id to the same decimal
                            // text, so equal ids match.
                            if (this.set.setId.equals(setId)) {
                                continue;
                            }
                            // Caps the list at count. When the current set was not in the page,
                            // the extra fifth result in the example is skipped here.
                            if (otherSets.size() >= this.count) {
                                continue;
                            }

                            // Each Set built here also stores itself in MemCache, so opening one
                            // of these sets later can be answered by DetailLoadTask from the
                            // cache.
                            Set set = new Set(jsonArray.getJSONObject(i));
                            otherSets.add(set);
                        }

                        loadOtherSetsEvent.setSetId(this.set.getSetId());
                        loadOtherSetsEvent.setSuccess(true);
                        loadOtherSetsEvent.setMessage("success");
                        loadOtherSetsEvent.setOtherSets(otherSets);
                        loadOtherSetsEvent.setCount(count);

                        BusHolder.get().post(loadOtherSetsEvent);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on a null request, a non-200 code, a null results array or any exception.
            // The failed event still carries the set id and an empty list, never null.
            LoadOtherSetsEvent failedEvent = new LoadOtherSetsEvent();
            failedEvent.setSetId(this.set.getSetId());
            failedEvent.setSuccess(false);
            failedEvent.setMessage("failed");
            failedEvent.setOtherSets(new ArrayList<Set>());
            BusHolder.get().post(failedEvent);
        }
    }
}
