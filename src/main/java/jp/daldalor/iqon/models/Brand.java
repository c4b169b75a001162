/*
 * Models a brand read from an API JSON object and loads brand data in the background. Each static
 * launcher builds a fresh AsyncTask. Its doInBackground sets up and runs an ApiRequest off the
 * main thread, and returns null if building or running it throws. Its onPostExecute then parses
 * the response's "results" array on the UI thread and posts the outcome to the shared bus from
 * BusHolder. Three tasks post an event that carries a success flag, a message and the parsed list;
 * the brand detail task instead posts a Brand and posts nothing on failure. formatBrandList turns
 * a results array into Brand objects, marks the ones the session's user likes and sorts them by
 * initial.
 */
package jp.daldalor.iqon.models;

import android.os.AsyncTask;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.LoadBrandDetailHeaderItemEvent;
import jp.daldalor.iqon.events.LoadBrandLikeStylistEvent;
import jp.daldalor.iqon.events.LoadBrandSetsEvent;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields mirror the JSON keys read in parse. Counts get 0 and the two name fallbacks are filled in
 * there, while descriptions and SNS fields stay null when their keys are absent.
 */
public class Brand implements Serializable {
    private String brandId;
    private String brandName;
    private String brandNameJa;
    private String brandInitial;
    private String description;
    private String description1;
    private String description2;
    private Integer itemCount;
    private Integer setsCount;
    private Integer storeCount;
    private Integer userCount;
    private String twitterAccount;
    private String instagramAccount;
    private String facebookAccount;
    private String youtubeAccount;
    private Integer twitterCount;
    private Integer instagramCount;
    private Integer facebookCount;
    private Integer youtubeCount;
    /**
     * Boxed, so it is null until parse or setIsLike runs; parse sets it to true or false once
     * brand_id and brand_name have been read.
     */
    private Boolean isLike;
    private String snsIconURL;

    /**
     * Leaves every field null. If a Brand built this way is in the list given to formatBrandList,
     * its null initial makes the comparator throw, and the comparator then returns 0.
     */
    public Brand() {
    }


    /**
     * Parses at once. parse logs JSON errors instead of throwing, so construction does not fail on
     * bad input but may leave fields unset.
     */
    public Brand(JSONObject brandJSONObject) {
        this.parse(brandJSONObject);
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandName() {
        return this.brandName;
    }

    public void setBrandNameJa(String brandNameJa) {
        this.brandNameJa = brandNameJa;
    }

    public String getBrandNameJa() {
        return this.brandNameJa;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandInitial() {
        return brandInitial;
    }

    public void setBrandInitial(String brandInitial) {
        this.brandInitial = brandInitial;
    }

    public String getBrandId() {
        return this.brandId;
    }

    public void setIsLike(Boolean isLike) {
        this.isLike = isLike;
    }

    public Boolean isLike() {
        return this.isLike;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDescription1() {
        return this.description1;
    }

    public String getDescription2() { return this.description2; }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public Integer getItemCount() {
        return this.itemCount;
    }

    public void setSetsCount(Integer setsCount) {
        this.setsCount = setsCount;
    }

    public Integer getSetsCount() {
        return this.setsCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    public Integer getUserCount() {
        return this.userCount;
    }

    public void setStoreCount(Integer storeCount) {
        this.storeCount = storeCount;
    }

    public Integer getStoreCount() {
        return this.storeCount;
    }

    public String getTwitterAccount() {
        return this.twitterAccount;
    }

    public String getInstagramAccount() {
        return this.instagramAccount;
    }

    public String getFacebookAccount() {
        return this.facebookAccount;
    }

    public String getYoutubeAccount() {
        return this.youtubeAccount;
    }

    public Integer getTwitterCount() {
        return this.twitterCount;
    }

    public Integer getInstagramCount() {
        return this.instagramCount;
    }

    public Integer getFacebookCount() {
        return this.facebookCount;
    }

    public Integer getYoutubeCount() {
        return this.youtubeCount;
    }

    public String getSnsIconURL() {
        return this.snsIconURL;
    }

    /**
     * Loads one brand's detail. The result reaches subscribers as a Brand object rather than an
     * event, and only when the request succeeds. Every call builds a new task because an AsyncTask
     * instance can be executed only once.
     */
    public static void find(String brandId, UserSession userSession) {
        BrandLoadTask task = new BrandLoadTask(brandId, userSession);
        task.execute();
    }

    /**
     * Result arrives as a LoadBrandLikeStylistEvent holding User objects read from /v2/user/, with
     * brand_id and limit sent as query parameters.
     */
    public static void loadBrandLikeStylist(String brandId, int limit){
        BrandLikeStylistLoadTask brandLikeStylistLoadTask = new BrandLikeStylistLoadTask(brandId, limit);
        brandLikeStylistLoadTask.execute();
    }

    /**
     * Result arrives as a LoadBrandSetsEvent. The session's user id is sent as like_user_id
     * alongside brand_id and limit.
     */
    public static void loadBrandSetsTask(String brandId, UserSession userSession, int limit){
        BrandSetsTask brandSetsTask = new BrandSetsTask(brandId, userSession ,limit);
        brandSetsTask.execute();
    }

    /**
     * Result arrives as a LoadBrandDetailHeaderItemEvent holding Item objects for the brand.
     */
    public static void loadBrandDetailHeaderItem(String brandId, int limit){
        BrandDetailHeaderItemTask brandDetailHeaderItemTask = new BrandDetailHeaderItemTask(brandId, limit);
        brandDetailHeaderItemTask.execute();
    }

    /**
     * Fetches sets for a brand and always posts exactly one LoadBrandSetsEvent, whether the
     * request succeeds or fails.
     */
    static class BrandSetsTask extends AsyncTask<Void, Void, ApiRequest> {
        private String brandId;
        private UserSession userSession;
        private int limit;

        public BrandSetsTask(String brandId, UserSession userSession, int limit) {
            this.brandId = brandId;
            this.userSession = userSession;
            this.limit = limit;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = null;
            try {
                apiRequest = new ApiRequest();
                apiRequest.setPath("/sets/");
                apiRequest.setParam("brand_id", this.brandId);
                apiRequest.setParam("limit", this.limit);
                // Read on the background thread. A null session throws here, is caught below, and
                // makes the task return null.
                apiRequest.setParam("like_user_id", this.userSession.getUserId());
                apiRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
                // A null result tells onPostExecute that the request never completed.
                apiRequest = null;
            }

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            LoadBrandSetsEvent loadBrandSetsEvent = new LoadBrandSetsEvent();
            ArrayList<Set> sets = new ArrayList<Set>();

            try {
                // A null apiRequest throws here. The catch below handles it, so a failure event is
                // still posted.
                if(apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject responseJSONObject = apiRequest.getJSONResponse();
                    // Expects the body to be an object with a "results" array. A missing key
                    // throws JSONException, which becomes a failure event.
                    JSONArray results = responseJSONObject.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject userJSONObject = results.getJSONObject(i);
                        // Each entry is parsed by Set's JSON constructor, in server order.
                        Set set = new Set(userJSONObject);
                        sets.add(set);
                    }
                    // Success fields are set after the loop, so zero results still count as success.
                    loadBrandSetsEvent.setSuccess(true);
                    loadBrandSetsEvent.setMessage("success");
                    loadBrandSetsEvent.setSets(sets);
                }else{
                    // Every branch sets a list on the event, and the list is empty on failure.
                    loadBrandSetsEvent.setSuccess(false);
                    loadBrandSetsEvent.setMessage("response error");
                    loadBrandSetsEvent.setSets(sets);
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadBrandSetsEvent.setSuccess(false);
                loadBrandSetsEvent.setMessage(e.getMessage());
                loadBrandSetsEvent.setSets(sets);
            }

            // Runs after the try, so exactly one event is posted per task in every case.
            BusHolder.get().post(loadBrandSetsEvent);
        }
    }

    /**
     * Fetches items for a brand's detail header. The request asks for fieldgroup "large" and
     * face_exist_flag "1", and the task always posts one LoadBrandDetailHeaderItemEvent.
     */
    static class BrandDetailHeaderItemTask extends AsyncTask<Void, Void, ApiRequest> {
        private String brandId;
        private int limit;

        public BrandDetailHeaderItemTask(String brandId, int limit){
            this.brandId = brandId;
            this.limit = limit;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = null;
            try {
                apiRequest = new ApiRequest();
                apiRequest.setPath("/item/");
                apiRequest.setParam("brand", this.brandId);
                apiRequest.setParam("fieldgroup", "large");
                apiRequest.setParam("face_exist_flag", "1");
                apiRequest.setParam("limit", this.limit);
                apiRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
                apiRequest = null;
            }

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            LoadBrandDetailHeaderItemEvent loadBrandDetailHeaderItemEvent = new LoadBrandDetailHeaderItemEvent();
            ArrayList<Item> items = new ArrayList<Item>();

            try {
                // A null apiRequest throws here and lands in the catch, which posts a failure
                // event.
                if (apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject responseJSONObject = apiRequest.getJSONResponse();
                    JSONArray results = responseJSONObject.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        Item item = new Item(result);
                        items.add(item);
                    }
                    loadBrandDetailHeaderItemEvent.setSuccess(true);
                    loadBrandDetailHeaderItemEvent.setMessage("success");
                    loadBrandDetailHeaderItemEvent.setItems(items);
                }else{
                    // Unlike BrandSetsTask, the failure branches never call setItems on the event.
                    loadBrandDetailHeaderItemEvent.setSuccess(false);
                    loadBrandDetailHeaderItemEvent.setMessage("response error");
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadBrandDetailHeaderItemEvent.setSuccess(false);
                loadBrandDetailHeaderItemEvent.setMessage(e.getMessage());
            }

            // Posted in every case, once per task.
            BusHolder.get().post(loadBrandDetailHeaderItemEvent);
        }
    }

    /**
     * Fetches one brand's detail for find and posts the parsed Brand itself to the bus.
     */
    private static class BrandLoadTask extends AsyncTask<Void, Void, ApiRequest> {
        private String brandId;
        private UserSession userSession;

        public BrandLoadTask(String brandId, UserSession us) {
            this.brandId = brandId;
            this.userSession = us;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest request = null;
            try {
                request = new ApiRequest();
                // The id is joined into the path, so brandId "123" gives "brand/123/". The
                // session's user id is sent as like_user_id.
                request.setPath("brand/" + this.brandId + "/");
                request.setParam("like_user_id", this.userSession.getUserId());
                request.execute();
            } catch (Exception e) {
                // The exception is dropped without being logged. The null result makes
                // onPostExecute return early.
                request = null;
            }
            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest response) {
            // On a null request or a non-200 response the task returns without posting, so a
            // subscriber waiting for a Brand receives nothing.
            if (response == null || response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            try {
                JSONObject jsonResponse = response.getJSONResponse();
                JSONArray results = jsonResponse.getJSONArray("results");
                // Only the first result is used. An empty array throws, the exception is logged,
                // and nothing is posted.
                JSONObject brandDetailJSONObject = results.getJSONObject(0);
                Brand b = new Brand(brandDetailJSONObject);
                // The Brand object is itself the bus event, so subscribers receive it by its type.
                BusHolder.get().post(b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches users tied to a brand from /v2/user/ and always posts exactly one
     * LoadBrandLikeStylistEvent.
     */
    private static class BrandLikeStylistLoadTask extends AsyncTask<Void, Void, ApiRequest> {
        private String brandId;
        private int limit;

        BrandLikeStylistLoadTask(String brandId, int limit){
            this.brandId = brandId;
            this.limit = limit;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = null;
            try{
                apiRequest = new ApiRequest();
                apiRequest.setPath("/v2/user/");
                apiRequest.setParam("brand_id", this.brandId);
                apiRequest.setParam("limit", this.limit);
                apiRequest.execute();
            }catch (Exception e){
                e.printStackTrace();
                apiRequest = null;
            }
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            LoadBrandLikeStylistEvent loadBrandLikeStylistEvent = new LoadBrandLikeStylistEvent();
            try{
                // Checks for null before reading the response code, so a failed request takes the
                // else branch instead of the catch.
                if(apiRequest != null && apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK){
                    ArrayList<User> users = new ArrayList<User>();
                    JSONObject response = apiRequest.getJSONResponse();
                    JSONArray results = response.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject user = results.getJSONObject(i);
                        // Each entry is parsed by User's JSON constructor.
                        users.add(new User(user));
                    }
                    loadBrandLikeStylistEvent.setMessage("success");
                    loadBrandLikeStylistEvent.setSuccess(true);
                    loadBrandLikeStylistEvent.setUsers(users);
                }else{
                    loadBrandLikeStylistEvent.setMessage("response_error");
                    loadBrandLikeStylistEvent.setSuccess(false);
                }
            }catch (Exception e){
                e.printStackTrace();
                loadBrandLikeStylistEvent.setMessage(e.getMessage());
                loadBrandLikeStylistEvent.setSuccess(false);
            }
            // Posted in every case, once per task.
            BusHolder.get().post(loadBrandLikeStylistEvent);
        }
    }

    /**
     * Reads every field inside one try, in order. Any exception stops parsing at that point and is
     * only logged, and the fields after it keep their current values. brand_id and brand_name are
     * read with getString first, so a missing key there leaves every other field unset, isLike
     * included.
     */
    private void parse(JSONObject b) {
        try {
            this.brandId = b.getString("brand_id");
            this.brandName = b.getString("brand_name");
            // True only when is_like is present, non-null and reads as the integer 1; for example,
            // 0 or 2 give false. A non-numeric value makes getInt throw and ends the parse.
            this.isLike = (!b.isNull("is_like") && b.getInt("is_like") == 1) ? true : false;

            if (!b.isNull("brand_name_ja")) {
                this.brandNameJa = b.getString("brand_name_ja");
            } else {
                // A missing Japanese name becomes "" rather than null.
                this.brandNameJa = "";
            }

            if (!b.isNull("brand_initial")) {
                this.brandInitial = b.getString("brand_initial");
            } else {
                // The "-" placeholder is what formatBrandList sorts after every real initial.
                this.brandInitial = "-";
            }

            // The three descriptions stay null when absent, unlike the counts below.
            if (!b.isNull("description")) {
                this.description = b.getString("description");
            }
            if (!b.isNull("description1")) {
                this.description1 = b.getString("description1");
            }
            if (!b.isNull("description2")) {
                this.description2 = b.getString("description2");
            }
            // Each count defaults to 0, so after a full parse its getter returns non-null.
            if (!b.isNull("sets_count")) {
                this.setsCount = b.getInt("sets_count");
            } else {
                this.setsCount = 0;
            }

            if (!b.isNull("item_count")) {
                this.itemCount = b.getInt("item_count");
            } else {
                this.itemCount = 0;
            }

            if (!b.isNull("user_count")) {
                this.userCount = b.getInt("user_count");
            } else {
                this.userCount = 0;
            }

            if (!b.isNull("store_count")) {
                this.storeCount = b.getInt("store_count");
            } else {
                this.storeCount = 0;
            }

            // SNS accounts, counts and the icon URL stay null when absent. The Integer counts must
            // be null-checked before unboxing.
            if (!b.isNull("sns_twitter_account")) {
                this.twitterAccount = b.getString("sns_twitter_account");
            }

            if (!b.isNull("sns_instagram_account")) {
                this.instagramAccount = b.getString("sns_instagram_account");
            }

            if (!b.isNull("sns_facebook_account")) {
                this.facebookAccount = b.getString("sns_facebook_account");
            }

            if (!b.isNull("sns_youtube_account")) {
                this.youtubeAccount = b.getString("sns_youtube_account");
            }

            if (!b.isNull("sns_twitter_count")) {
                this.twitterCount = b.getInt("sns_twitter_count");
            }

            if (!b.isNull("sns_instagram_count")) {
                this.instagramCount = b.getInt("sns_instagram_count");
            }

            if (!b.isNull("sns_facebook_count")) {
                this.facebookCount = b.getInt("sns_facebook_count");
            }

            if (!b.isNull("sns_youtube_count")) {
                this.youtubeCount = b.getInt("sns_youtube_count");
            }

            if (!b.isNull("sns_icon_url")) {
                this.snsIconURL = b.getString("sns_icon_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the parsed brands to the caller's list and returns that list sorted. A brand is
     * marked liked when the session's brand ids contain its id. This only ever sets true, so a
     * brand whose JSON had is_like 1 stays liked even when its id is not in the session list. The
     * sort covers the whole list, including entries that were in it before the call.
     */
    public static ArrayList<Brand> formatBrandList(JSONArray results, ArrayList<Brand> brands, UserSession userSession) {
        try {
            // A null id list throws here, and the outer catch returns an empty list.
            ArrayList<String> myBrandIds = userSession.getBrandIds();
            for (int i = 0; i < results.length(); i++) {
                JSONObject brandDetail = results.getJSONObject(i);
                Brand brandCell = new Brand(brandDetail);
                // contains compares ids with String.equals.
                if (myBrandIds.contains(brandCell.getBrandId())) {
                    brandCell.setIsLike(true);
                }
                brands.add(brandCell);
            }
            // Brands without an initial ("-") go to the end
            Collections.sort(brands, (obj1, obj2) -> {
                try {
                    // For example, initials "B", "-" and "A" sort to "A", "B", "-". Equal initials
                    // return 0, and Collections.sort is stable, so brands that share an initial
                    // keep their insertion order.
                    if (obj1.getBrandInitial().equals(obj2.getBrandInitial())) {
                        return 0;
                    } else if (obj1.getBrandInitial().equals("-")) {
                        return 1;
                    } else if (obj2.getBrandInitial().equals("-")) {
                        return -1;
                    } else {
                        // compareTo orders strings by UTF-16 code units, so uppercase sorts before
                        // lowercase and non-ASCII initials sort after ASCII ones.
                        if (obj1.getBrandInitial().compareTo(obj2.getBrandInitial()) < 0) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                } catch (Exception e) {
                    // treat unreadable initials as equal
                }

                return 0;
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure a new empty list is returned. The caller's own list may already hold
            // the brands appended before the failure.
            brands = new ArrayList<Brand>();
        }

        return brands;
    }
}
