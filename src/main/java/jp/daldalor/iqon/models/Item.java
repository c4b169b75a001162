/*
 * Models a catalog item parsed from API JSON and starts the background requests that load an item,
 * its similar items, the sets that use it, and a brand's new or ranked items. Every Item built
 * from JSON registers itself in MemCache, and find() checks that cache first so it can answer
 * without a network call. Each request runs as an AsyncTask whose doInBackground builds and
 * executes an ApiRequest and returns null on any exception. onPostExecute then turns the response
 * into Items or Sets and posts one result object on the shared BusHolder bus. Callers get results
 * only by subscribing to those posted objects, never through return values.
 */
package jp.daldalor.iqon.models;

import android.os.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.ItemLikeEvent;
import jp.daldalor.iqon.events.LoadBrandNewItemListEvent;
import jp.daldalor.iqon.events.LoadBrandRankingItemListEvent;
import jp.daldalor.iqon.events.LoadSimilarItemListEvent;
import jp.daldalor.iqon.events.LoadUsedSetsEvent;
import jp.daldalor.iqon.exceptions.NoMatchException;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.MemCache;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class Item implements Serializable {

    /**
     * Values returned by getAvailableStatus; deco items report AVAILABLE_STATUS_SITE whatever
     * their stock.
     */
    public static final int AVAILABLE_STATUS_PURCHASE = 1;
    public static final int AVAILABLE_STATUS_NO_STOCK = 2;
    public static final int AVAILABLE_STATUS_SITE = 3;

    private String itemId;
    private String title;
    private String description;
    private String categoryId;
    private String domainId;
    private Boolean hasStock;
    public Boolean isLike;
    private String brandId;
    private String brandName;
    private String affiliateLink;
    private String originalLink;
    private int price;
    private int discountPrice;
    private int discountPriceRate;
    private int likeCount;
    private int setsCount;
    /**
     * Set from user_photo_flag in parse; stays false for items built from an id alone.
     */
    private boolean isUserPhoto = false;
    /**
     * Tells LikeTask whether to put this item back into MemCache after a successful like. It is
     * true for JSON-built items and false for id-only ones, whose cache entry is therefore only
     * removed.
     */
    private boolean isRebuildMemCache = true;
    private int rank = 0;
    private String orgAskId;

    /**
     * Builds a bare item that carries just the id, for calls such as like() that only need itemId.
     * It is not added to MemCache, and every other field keeps its default.
     */
    public Item(String itemId) {
        this.itemId = itemId;
        this.isRebuildMemCache = false;
    }

    /**
     * Parses the JSON and then caches the result. Every list or detail load that builds Items
     * through this constructor therefore also fills MemCache, which find() reads later.
     */
    public Item(JSONObject itemJSONObject) {
        this.parse(itemJSONObject);
        MemCache.setItem(this);
    }

    //region GETTERS AND SETTERS
    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * For categoryId "2203" this returns "22". When categoryId is null or shorter than two
     * characters, substring throws, the exception is printed, and the unchanged categoryId is
     * returned (null, or the single character).
     */
    public String getCategoryId1() {
        // The top-level category id is the first two characters of category_id2
        String categoryId1 = categoryId;
        try {
            categoryId1 = categoryId.substring(0, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryId1;
    }

    public String getDomainId() {
        return domainId;
    }

    /**
     * True only when the top-level category parses to the integer 22, as with category_id2 "2203".
     * A null or non-numeric category makes parseInt throw, which is caught and yields false.
     */
    public boolean isDecoItem() {
        boolean isDeco = false;
        try {
            if (Integer.parseInt(this.getCategoryId1()) == 22) {
                isDeco = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeco;
    }

    /**
     * Chooses among the three status constants. Deco items get SITE (3) without looking at stock;
     * otherwise hasStock picks PURCHASE (1) or NO_STOCK (2).
     */
    public int getAvailableStatus() {
        int status = AVAILABLE_STATUS_SITE;
        if (!this.isDecoItem()) {
            if (this.hasStock()) {
                status = AVAILABLE_STATUS_PURCHASE;
            } else {
                status = AVAILABLE_STATUS_NO_STOCK;
            }
        }
        return status;
    }

    public String getCategoryId2() {
        return categoryId;
    }

    public Boolean hasStock() {
        return this.hasStock;
    }

    public void setIsLike(Boolean isLike) {
        this.isLike = isLike;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getPrice() {
        return this.price;
    }

    public int getDiscountPrice() {
        return this.discountPrice;
    }

    /**
     * Zero, which parse stores when price_int is null, shows as "-" instead of a formatted number,
     * and so does any negative value.
     */
    public String getPriceString() {
        return this.price > 0 ? Util.getFormattedNumber(this.price) : "-";
    }

    public String getDiscountPriceString() {
        return this.discountPrice > 0 ? Util.getFormattedNumber(this.discountPrice) : "-";
    }

    public int getDiscountPriceRate() {
        return this.discountPriceRate;
    }

    public int getLikeCount() {
        return this.likeCount;
    }

    public int getSetsCount() {
        return setsCount;
    }

    public String getAffiliateLink() {
        return affiliateLink;
    }

    public String getOriginalLink() {
        return originalLink;
    }

    public String getOrgAskId() {
        return this.orgAskId;
    }

    public boolean isUserPhoto() {
        return this.isUserPhoto;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    //endregion

    public void like(UserSession userSession) {
        // Returns at once. The like state flips on the UI thread before the request is sent, and
        // the outcome arrives as an ItemLikeEvent on the bus.
        LikeTask task = new LikeTask(this, userSession);
        task.execute();
    }

    public void loadSimilarItemList(UserSession userSession, int limit) {
        // The result arrives as a LoadSimilarItemListEvent that carries this item's id, so
        // subscribers can tell which item the list belongs to.
        SimilarItemListLoadTask task = new SimilarItemListLoadTask(this, userSession, limit);
        task.execute();
    }

    public void loadUsedSetList(UserSession userSession, int limit) {
        UsedSetListLoadTask task = new UsedSetListLoadTask(this, userSession, limit);
        task.execute();
    }

    public static void loadBrandNewItemList(String brandId, UserSession userSession, int limit) {
        // Static because only the brand id is needed; the result arrives as a
        // LoadBrandNewItemListEvent.
        BrandNewItemList task = new BrandNewItemList(brandId, userSession, limit);
        task.execute();
    }

    public static void loadBrandRankingItemList(String brandId, UserSession userSession) {
        BrandRankingItemList task = new BrandRankingItemList(brandId, userSession);
        task.execute();
    }

    /**
     * Never returns the item directly. The bus receives either an Item, from cache or from a fresh
     * load, or a NoMatchException when the item cannot be loaded.
     */
    public static void find(String itemId, UserSession userSession) {
        DetailLoadTask detailLoadTask = new DetailLoadTask(itemId, userSession);
        detailLoadTask.execute();
    }

    /**
     * All fields are read inside one try, so the first JSON error, such as a missing or
     * non-numeric item_id, stops parsing at that point. Fields assigned earlier keep their values,
     * later ones keep their Java defaults, and the exception is only printed.
     */
    private void parse(JSONObject itemJSONObject) {
        try {
            // item_id is read as an int and stored as its decimal string, so 123 becomes "123".
            // That string is later used as a request parameter and path segment.
            this.itemId = String.valueOf(itemJSONObject.getInt("item_id"));

            // A null or absent title, description or brand name becomes "-" for display. By
            // contrast, brandId, categoryId, domainId, the links and orgAskId stay null when
            // absent.
            if (!itemJSONObject.isNull("title")) {
                this.title = String.valueOf(itemJSONObject.getString("title"));
            } else {
                this.title = "-";
            }

            if (!itemJSONObject.isNull("desc_long")) {
                this.description = String.valueOf(itemJSONObject.getString("desc_long"));
            } else {
                this.description = "-";
            }

            if (!itemJSONObject.isNull("brand_id")) {
                this.brandId = itemJSONObject.getString("brand_id");
            }

            if (!itemJSONObject.isNull("brand_name")) {
                this.brandName = String.valueOf(itemJSONObject.getString("brand_name"));
            } else {
                this.brandName = "-";
            }

            // Missing numeric fields become 0, which the price string getters show as "-".
            if (!itemJSONObject.isNull("price_int")) {
                this.price = itemJSONObject.getInt("price_int");
            } else {
                this.price = 0;
            }

            if (!itemJSONObject.isNull("price_discount_price")) {
                this.discountPrice = itemJSONObject.getInt("price_discount_price");
            } else {
                this.discountPrice = 0;
            }

            if (!itemJSONObject.isNull("price_discount_rate")) {
                this.discountPriceRate = itemJSONObject.getInt("price_discount_rate");
            } else {
                this.discountPriceRate = 0;
            }

            if (!itemJSONObject.isNull("myitem_count")) {
                this.likeCount = itemJSONObject.getInt("myitem_count");
            } else {
                this.likeCount = 0;
            }

            // There is no else here, so an absent sets_count leaves setsCount at its default 0.
            if (!itemJSONObject.isNull("sets_count")) {
                this.setsCount = itemJSONObject.getInt("sets_count");
            }

            // Flags like this are true only when the key is present and its integer value is
            // exactly 1; an absent key, a null or any other number gives false.
            this.isLike = !itemJSONObject.isNull("is_like") && itemJSONObject.getInt("is_like") == 1;

            if (!itemJSONObject.isNull("category_id2")) {
                this.categoryId = itemJSONObject.getString("category_id2");
            }

            if (!itemJSONObject.isNull("domain_id")) {
                this.domainId = itemJSONObject.getString("domain_id");
            }

            if (!itemJSONObject.isNull("link")) {
                this.affiliateLink = itemJSONObject.getString("link");
            }

            if (!itemJSONObject.isNull("image_link")) {
                this.originalLink = itemJSONObject.getString("image_link");
            }

            // Once parsing reaches this line, hasStock is a non-null Boolean, which
            // getAvailableStatus unboxes.
            this.hasStock = !itemJSONObject.isNull("instock_flag") && itemJSONObject.getInt("instock_flag") == 1;

            if (!itemJSONObject.isNull("org_ask_id")) {
                this.orgAskId = itemJSONObject.getString("org_ask_id");
            }

            this.isUserPhoto = !itemJSONObject.isNull("user_photo_flag") && itemJSONObject.getInt("user_photo_flag") == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the like state optimistically, calls the like or unlike endpoint, then refreshes
     * MemCache and posts an ItemLikeEvent. It changes the Item it holds directly, not a copy.
     */
    private static class LikeTask extends AsyncTask<Void, Void, ApiRequest> {

        Item item;
        UserSession userSession;

        LikeTask(Item item, UserSession userSession) {
            this.item = item;
            this.userSession = userSession;
        }

        /**
         * Runs on the UI thread before doInBackground. For example, isLike false with likeCount 10
         * becomes true with 11, so doInBackground then chooses the like path; the reverse goes to
         * unlike.
         */
        @Override
        protected void onPreExecute() {
            // Update the like state and count before the request is sent
            if (item.isLike) {
                item.likeCount--;
            } else {
                item.likeCount++;
            }
            item.isLike = !item.isLike;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            // Unlike the other tasks, this request names its own host and the https scheme, and it
            // sends the session cookie, a user agent, user_id and item_id.
            ApiRequest api = null;
            try {
                api = new ApiRequest("www.fashion-app.example");
                api.setSchema("https");
                api.setCookie(userSession.getSessionCookie());
                api.setParam("user_id", userSession.getUserId());
                api.setParam("item_id", item.itemId);
                api.setUserAgent("IQON from Android Mobile");
                // Reads the already-flipped flag, so the endpoint matches the state the user now
                // sees.
                if (item.isLike) {
                    api.setPath("/api/v2/item/like");
                } else {
                    api.setPath("/api/v2/item/unlike");
                }
                api.execute();

                // The checker validates the executed request against the session. If it or
                // anything above throws, the catch returns null and onPostExecute reports failure.
                ApiControllerChecker checker = new ApiControllerChecker(api, userSession);
                checker.setHttpMethod("GET");
                checker.executeValidation();
            } catch (Exception e) {
                api = null;
            }
            return api;
        }

        @Override
        protected void onPostExecute(ApiRequest iqonApi) {
            ItemLikeEvent event = new ItemLikeEvent();
            try {
                // Only a non-null request with HTTP 200 counts as success; the fixed success and
                // failure messages are text meant for the user.
                if (iqonApi != null && iqonApi.getResponseCode() == 200) {
                    // Removing first drops the stale cached copy, which is re-added only for
                    // JSON-built items. An id-only Item therefore never enters the cache, and a
                    // later find() loads the full data.
                    MemCache.removeItem(item.itemId);
                    if (item.isRebuildMemCache) {
                        MemCache.setItem(item);
                    }
                    event.setSuccess(true);
                    event.setMessage("LIKEに成功しました");
                } else {
                    event.setSuccess(false);
                    event.setMessage("LIKEに失敗しました");
                }
            } catch (Exception e) {
                event.setSuccess(false);
                event.setMessage(e.getMessage());
                e.printStackTrace();
            }
            // The event is posted on every path, including the exception case, where its message
            // is the exception's message.
            BusHolder.get().post(event);
        }
    }

    /**
     * Loads a brand's ranked items. Each result object becomes an Item, which also caches it, and
     * the list is delivered in a LoadBrandRankingItemListEvent.
     */
    private static class BrandRankingItemList extends AsyncTask<Void, Void, ApiRequest> {

        private UserSession userSession;
        private String brandId;

        public BrandRankingItemList(String brandId, UserSession userSession) {
            this.brandId = brandId;
            this.userSession = userSession;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest api = null;
            try {
                // Uses ApiRequest's default host and scheme with no cookie; the user appears only
                // as the like_user_id parameter.
                api = new ApiRequest();
                api.setPath("/item/ranking/");
                api.setParam("fieldgroup", "large");
                api.setParam("mode", "brand");
                api.setParam("brand", this.brandId);
                api.setParam("like_user_id", userSession.getUserId());
                api.execute();
            } catch (Exception e) {
                e.printStackTrace();
                api = null;
            }
            return api;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            LoadBrandRankingItemListEvent event = new LoadBrandRankingItemListEvent();
            try {
                if (apiRequest != null && apiRequest.getResponseCode() == 200) {
                    // A missing "results" key makes getJSONArray throw, and the catch reports
                    // failure; an empty array yields success with an empty list. If one element
                    // fails mid-loop, the Items built so far stay in MemCache, but the event
                    // carries no list.
                    ArrayList<Item> items = new ArrayList<>();
                    JSONArray resultsJSONArray = apiRequest.getJSONResponse().getJSONArray("results");
                    for (int i = 0; i < resultsJSONArray.length(); i++) {
                        JSONObject itemJSONObject = resultsJSONArray.getJSONObject(i);
                        items.add(new Item(itemJSONObject));
                    }
                    event.setMessage("success");
                    event.setSuccess(true);
                    event.setBrandRankingItemList(items);
                } else {
                    event.setMessage("response_error");
                    event.setSuccess(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                event.setMessage(e.getMessage());
                event.setSuccess(false);
            }
            BusHolder.get().post(event);
        }

    }

    /**
     * Same flow as BrandRankingItemList but against the plain item list with a limit, delivering a
     * LoadBrandNewItemListEvent.
     */
    private static class BrandNewItemList extends AsyncTask<Void, Void, ApiRequest> {

        private UserSession userSession;
        private String brandId;
        private int limit;

        public BrandNewItemList(String brandId, UserSession userSession, int limit) {
            this.brandId = brandId;
            this.userSession = userSession;
            this.limit = limit;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest api = null;
            try {
                api = new ApiRequest();
                api.setPath("/item/");
                api.setParam("fieldgroup", "large");
                api.setParam("brand", this.brandId);
                api.setParam("like_user_id", userSession.getUserId());
                // limit is passed on as given; zero or negative values are not checked here.
                api.setParam("limit", this.limit);
                api.execute();
            } catch (Exception e) {
                e.printStackTrace();
                api = null;
            }
            return api;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            LoadBrandNewItemListEvent event = new LoadBrandNewItemListEvent();
            try {
                if (apiRequest != null && apiRequest.getResponseCode() == 200) {
                    List<Item> items = new ArrayList<>();
                    JSONArray resultsJSONArray = apiRequest.getJSONResponse().getJSONArray("results");
                    for (int i = 0; i < resultsJSONArray.length(); i++) {
                        JSONObject itemJSONObject = resultsJSONArray.getJSONObject(i);
                        items.add(new Item(itemJSONObject));
                    }
                    event.setMessage("success");
                    event.setSuccess(true);
                    event.setBrandNewItemList(items);
                } else {
                    event.setMessage("response_error");
                    event.setSuccess(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                event.setMessage(e.getMessage());
                event.setSuccess(false);
            }
            BusHolder.get().post(event);
        }

    }

    /**
     * Fetches items similar to one item. The event carries the item id, the server's total and the
     * parsed items.
     */
    private static class SimilarItemListLoadTask extends AsyncTask<Void, Void, ApiRequest> {

        private Item item;
        private UserSession userSession;
        private int limit;

        SimilarItemListLoadTask(Item item, UserSession userSession, int limit) {
            this.item = item;
            this.userSession = userSession;
            this.limit = limit;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest api = null;
            try {
                api = new ApiRequest();
                api.setPath("/item/" + this.item.getItemId() + "/similar");
                api.setParam("strict", "1");
                api.setParam("like_user_id", userSession.getUserId());
                api.setParam("fieldgroup", "large");
                api.setParam("limit", this.limit);
                api.execute();
            } catch (Exception e) {
                e.printStackTrace();
                api = null;
            }
            return api;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            LoadSimilarItemListEvent event = new LoadSimilarItemListEvent();
            // Set before the try so the id is present on failure events too.
            event.setItemId(this.item.getItemId());
            try {
                if (apiRequest != null && apiRequest.getResponseCode() == 200) {
                    int count = 0;
                    List<Item> items = new ArrayList<>();
                    JSONObject root = apiRequest.getJSONResponse();
                    // count is the server's reported total, not the size of the list; with no info
                    // object it stays 0.
                    if (!root.isNull("info")) {
                        JSONObject info = root.getJSONObject("info");
                        count = info.getInt("total");
                    }
                    // A null or missing results key still counts as success, with an empty list.
                    if (!root.isNull("results")) {
                        JSONArray resultsJSONArray = root.getJSONArray("results");
                        for (int i = 0; i < resultsJSONArray.length(); i++) {
                            JSONObject itemJSONObject = resultsJSONArray.getJSONObject(i);
                            items.add(new Item(itemJSONObject));
                        }
                    }
                    event.setMessage("success");
                    event.setSuccess(true);
                    event.setCount(count);
                    event.setSimilarItemList(items);
                } else {
                    event.setMessage("response_error");
                    event.setSuccess(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                event.setMessage(e.getMessage());
                event.setSuccess(false);
            }
            BusHolder.get().post(event);
        }

    }

    /**
     * Fetches the sets that contain this item and delivers them, with the server's total, in a
     * LoadUsedSetsEvent.
     */
    private static class UsedSetListLoadTask extends AsyncTask<Void, Void, ApiRequest> {

        private Item item;
        private UserSession userSession;
        private int limit;

        public UsedSetListLoadTask(Item item, UserSession userSession, int limit) {
            this.item = item;
            this.userSession = userSession;
            this.limit = limit;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest api = null;
            try {
                api = new ApiRequest();
                api.setPath("/sets/");
                api.setParam("item_id", this.item.getItemId());
                api.setParam("limit", this.limit);
                api.setParam("like_user_id", this.userSession.getUserId());
                api.execute();
            } catch (Exception e) {
                e.printStackTrace();
                api = null;
            }
            return api;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            LoadUsedSetsEvent event = new LoadUsedSetsEvent();
            // Set before the try so failure events also identify the item.
            event.setItemId(this.item.getItemId());
            try {
                if (apiRequest != null && apiRequest.getResponseCode() == 200) {
                    int count = 0;
                    // Set here is the model type built from each result object, not java.util.Set.
                    List<Set> sets = new ArrayList<>();
                    JSONObject root = apiRequest.getJSONResponse();
                    // As in the similar-items task, count stays 0 without info, and a missing
                    // results key gives success with an empty list.
                    if (!root.isNull("info")) {
                        JSONObject info = root.getJSONObject("info");
                        count = info.getInt("total");
                    }
                    if (!root.isNull("results")) {
                        JSONArray resultsJSONArray = root.getJSONArray("results");
                        for (int i = 0; i < resultsJSONArray.length(); i++) {
                            JSONObject setJSONObject = resultsJSONArray.getJSONObject(i);
                            sets.add(new Set(setJSONObject));
                        }
                    }
                    event.setSuccess(true);
                    event.setMessage("success");
                    event.setCount(count);
                    event.setUsedSets(sets);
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

    /**
     * Loads a single item by id, answering from MemCache when it can. It posts either an Item or a
     * NoMatchException on the bus rather than a wrapping event.
     */
    private static class DetailLoadTask extends AsyncTask<Void, Void, ApiRequest> {

        private UserSession userSession;
        private String itemId;

        public DetailLoadTask(String itemId, UserSession userSession) {
            this.itemId = itemId;
            this.userSession = userSession;
        }

        /**
         * Cancelling before doInBackground starts routes completion to onCancelled instead of
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            // A cached item is posted from onCancelled instead of being requested again
            if (MemCache.getItem(itemId) != null) {
                cancel(true);
            }
        }

        /**
         * Reads the cache a second time. If that lookup throws, a NoMatchException is posted, so
         * subscribers receive one of the two types.
         */
        @Override
        protected void onCancelled() {
            try {
                BusHolder.get().post(MemCache.getItem(itemId));
            } catch (Exception e) {
                BusHolder.get().post(new NoMatchException());
            }
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest api = null;
            try {
                api = new ApiRequest();
                api.setPath("item/" + itemId);
                api.setParam("fieldgroup", "large");
                api.setParam("like_user_id", userSession.getUserId());
                api.execute();
            } catch (Exception e) {
                api = null;
            }
            return api;
        }

        /**
         * Only the first element of results is used. An empty array makes getJSONObject(0) throw,
         * which the catch turns into a NoMatchException, as do a null results key, a non-200
         * response or a null request.
         */
        @Override
        protected void onPostExecute(ApiRequest api) {
            try {
                if (api != null && api.getResponseCode() == 200) {
                    JSONObject root = api.getJSONResponse();
                    if (!root.isNull("results")) {
                        JSONObject itemJSONObject = root.getJSONArray("results").getJSONObject(0);
                        // Building the Item also caches it, so the next find() for this id is
                        // served through onCancelled.
                        BusHolder.get().post(new Item(itemJSONObject));
                    } else {
                        BusHolder.get().post(new NoMatchException());
                    }
                } else {
                    BusHolder.get().post(new NoMatchException());
                }
            } catch (Exception e) {
                BusHolder.get().post(new NoMatchException());
                e.printStackTrace();
            }
        }

    }

}
