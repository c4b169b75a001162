/*
 * Holds one store's details, built from two API responses. The constructor creates three empty
 * lists; parse then fills the store fields and two related-store lists from the first entry of the
 * detail response's results, and fills contentsPostsList from the contents response. The two
 * responses are parsed in separate try blocks, so a failure in one still lets the other fill in.
 * Nested classes model the smaller JSON shapes: Prefecture and Spot rows, a Division grouping
 * prefectures, StoreList rows for related stores, and ContentsPosts groups whose items are
 * thumbnails or articles chosen by content type. Every parser prints and swallows its exceptions,
 * leaving fields at their defaults.
 */
package jp.daldalor.iqon.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.daldalor.iqon.enums.StoreDetailContentType;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreData implements Serializable {

    public String storeId;
    public String brandName;
    public String name;
    public float lat;
    public float lon;
    public String address;
    public String building;
    public String tel;
    public String openingHour;
    public String addressShort;
    public int favoriteCount;
    public int divisionId;
    /**
     * Boxed, but parse assigns it true or false whenever the detail block reaches that step. It
     * stays null only when results is absent or parsing throws before that step.
     */
    public Boolean isLike;

    /**
     * True only when premium_flag equals 1; any other value, or an absent flag, leaves it false.
     */
    public boolean isContracted;
    public List<StoreList> sameSpotStoreList;
    public List<StoreList> similarStoreList;
    public List<ContentsPosts> contentsPostsList;


    /**
     * The lists are created before parse so they are non-null even when a response lacks results
     * or parsing throws.
     */
    public StoreData(JSONObject storeDetailObject, JSONObject storeContentsObject) {
        sameSpotStoreList = new ArrayList<>();
        similarStoreList = new ArrayList<>();
        contentsPostsList = new ArrayList<>();
        parse(storeDetailObject, storeContentsObject);
    }

    private void parse(JSONObject storeDetailObject, JSONObject storeContentsObject) {
        try {
            JSONObject storeDetail;
            if (!storeDetailObject.isNull("results")) {
                // Only the first element of results is read. An empty results array throws here,
                // which skips the whole detail block, but the contents block below still runs.
                storeDetail = storeDetailObject.getJSONArray("results").getJSONObject(0);
                if (!storeDetail.isNull("premium_flag")) {
                    isContracted = (storeDetail.getInt("premium_flag") == 1);
                }

                if (!storeDetail.isNull("store_id")) {
                    this.storeId = storeDetail.getString("store_id");
                }

                // brandName, name and address fall back to "-" when absent, so those three are
                // non-null once this block passes them. building, tel, openingHour and
                // addressShort have no fallback and stay null.
                if (!storeDetail.isNull("brand_name")) {
                    this.brandName = storeDetail.getString("brand_name");
                } else {
                    this.brandName = "-";
                }

                if (!storeDetail.isNull("name")) {
                    this.name = storeDetail.getString("name");
                } else {
                    this.name = "-";
                }

                if (!storeDetail.isNull("latlng")) {
                    JSONObject latlng = storeDetail.getJSONObject("latlng");
                    // Coordinates are read as doubles and narrowed to float; without latlng both
                    // stay 0.
                    this.lat = (float) latlng.getDouble("lat");
                    this.lon = (float) latlng.getDouble("lng");
                }

                if (!storeDetail.isNull("address")) {
                    this.address = storeDetail.getString("address");
                } else {
                    this.address = "-";
                }

                if (!storeDetail.isNull("building")) {
                    this.building = storeDetail.getString("building");
                }

                if (!storeDetail.isNull("tel")) {
                    this.tel = storeDetail.getString("tel");
                }

                if (!storeDetail.isNull("opening_hour")) {
                    this.openingHour = storeDetail.getString("opening_hour");
                }

                if (!storeDetail.isNull("address_short")) {
                    this.addressShort = storeDetail.getString("address_short");
                }

                if (!storeDetail.isNull("division_id")) {
                    this.divisionId = storeDetail.getInt("division_id");
                }

                if (!storeDetail.isNull("favorite_count")) {
                    this.favoriteCount = storeDetail.getInt("favorite_count");
                }

                // False when is_like is missing, null or 0, and true for any other integer, for
                // example 1 or 2.
                this.isLike = !storeDetail.isNull("is_like") && storeDetail.getInt("is_like") != 0;

                // Set : Same spot store list
                if (!storeDetail.isNull("same_spot_stores")) {
                    JSONArray sameSpotStores = storeDetail.getJSONArray("same_spot_stores");
                    for (int i = 0; i < sameSpotStores.length(); ++i) {
                        this.sameSpotStoreList.add(new StoreList(sameSpotStores.getJSONObject(i)));
                    }
                }

                // Set : Similar store list
                if (!storeDetail.isNull("similar_stores")) {
                    JSONArray similarStores = storeDetail.getJSONArray("similar_stores");
                    for (int i = 0; i < similarStores.length(); ++i) {
                        this.similarStoreList.add(new StoreList(similarStores.getJSONObject(i)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A separate try, so a failure while reading the detail response does not stop the
        // contents posts from being read, and the reverse.
        try {
            if (!storeContentsObject.isNull("results")) {
                JSONArray results = storeContentsObject.getJSONArray("results");
                // Each result becomes one ContentsPosts group. A group catches its own parse
                // exceptions, so one bad group does not stop this loop.
                for (int i = 0; i < results.length(); ++i) {
                    this.contentsPostsList.add(new ContentsPosts(results.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One prefecture row holding its id, name, count and store id; count is kept as a String.
     */
    public static class Prefecture implements Serializable {

        public String prefId;
        public String prefName;
        public String count;
        public String storeId;

        public Prefecture(JSONObject prefectureData) {
            parse(prefectureData);
        }

        private void parse(JSONObject prefectureData) {
            try {
                if (!prefectureData.isNull("pref_id")) {
                    this.prefId = prefectureData.getString("pref_id");
                }

                if (!prefectureData.isNull("pref_name")) {
                    this.prefName = prefectureData.getString("pref_name");
                }

                if (!prefectureData.isNull("count")) {
                    this.count = prefectureData.getString("count");
                }

                if (!prefectureData.isNull("store_id")) {
                    this.storeId = prefectureData.getString("store_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A division name together with the prefectures listed under its prefs array, each parsed by
     * Prefecture.
     */
    public static class Division implements Serializable {

        public String divisionName;
        public ArrayList<Prefecture> prefectures;

        public Division(JSONObject divisionData) {
            prefectures = new ArrayList<>();
            parse(divisionData);
        }

        private void parse(JSONObject divisionData) {
            try {
                if (!divisionData.isNull("division_name")) {
                    this.divisionName = divisionData.getString("division_name");
                }

                if (!divisionData.isNull("prefs")) {
                    JSONArray prefs = divisionData.getJSONArray("prefs");
                    for (int i = 0; i < prefs.length(); ++i) {
                        this.prefectures.add(new Prefecture(prefs.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same shape as Prefecture but for a spot; spotId falls back to "0" instead of null when
     * absent.
     */
    public static class Spot implements Serializable {

        public String spotId;
        public String spotName;
        public String count;
        public String storeId;

        public Spot(JSONObject spotData) {
            parse(spotData);
        }

        private void parse(JSONObject spotData) {
            try {
                if (!spotData.isNull("spot_id")) {
                    this.spotId = spotData.getString("spot_id");
                } else {
                    this.spotId = "0";
                }

                if (!spotData.isNull("spot_name")) {
                    this.spotName = spotData.getString("spot_name");
                }

                if (!spotData.isNull("count")) {
                    this.count = spotData.getString("count");
                }

                if (!spotData.isNull("store_id")) {
                    this.storeId = spotData.getString("store_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A compact store row, used for both the same-spot and the similar-store lists.
     */
    public static class StoreList implements Serializable {

        public String storeId;
        public String brandName;
        public String shopName;
        public String cityName;

        public StoreList(JSONObject shopData) {
            parse(shopData);
        }

        private void parse(JSONObject shopData) {
            try {
                if (!shopData.isNull("store_id")) {
                    storeId = shopData.getString("store_id");
                }

                if (!shopData.isNull("brand_name")) {
                    brandName = shopData.getString("brand_name");
                }

                // The address_short value is stored as cityName here, while StoreData stores the
                // same key as addressShort.
                if (!shopData.isNull("address_short")) {
                    cityName = shopData.getString("address_short");
                }

                if (!shopData.isNull("name")) {
                    shopName = shopData.getString("name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Post item for image-type content. It keeps the time, the link url and the org_image of the
     * first element of images.
     */
    public static class ContentsFeedThumbnail implements PostData, Serializable {

        public String url;
        public String imageUrl;
        public String time;

        public ContentsFeedThumbnail(JSONObject postData) {
            parse(postData);
        }

        private void parse(JSONObject postData) {
            try {
                if (!postData.isNull("time")) {
                    time = postData.getString("time");
                }
                // The length check avoids calling getJSONObject(0) on an empty images array, which
                // would throw and skip the url read below.
                if (!postData.isNull("images") && postData.getJSONArray("images").length() > 0) {
                    JSONObject imageUrls = postData.getJSONArray("images").getJSONObject(0);
                    if (!imageUrls.isNull("org_image")) {
                        imageUrl = imageUrls.getString("org_image");
                    }
                }
                if (!postData.isNull("url")) {
                    url = postData.getString("url");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Post item for article-type content: title, body, time, link url, and the org_image of the
     * first image.
     */
    public static class ContentsFeedArticle implements PostData, Serializable {

        public String url;
        public String title;
        public String body;
        public String imageUrl;
        public String time;

        public ContentsFeedArticle(JSONObject postData) {
            parse(postData);
        }

        private void parse(JSONObject postData) {
            try {
                if (!postData.isNull("title")) {
                    title = postData.getString("title");
                }
                if (!postData.isNull("body")) {
                    body = postData.getString("body");
                }
                if (!postData.isNull("time")) {
                    time = postData.getString("time");
                }
                if (!postData.isNull("images") && postData.getJSONArray("images").length() > 0) {
                    JSONObject imageUrls = postData.getJSONArray("images").getJSONObject(0);
                    if (!imageUrls.isNull("org_image")) {
                        imageUrl = imageUrls.getString("org_image");
                    }
                }
                if (!postData.isNull("url")) {
                    url = postData.getString("url");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One group of posts that share a content type, with its count, latest update time and the
     * items built from its data array.
     */
    public static class ContentsPosts implements Serializable {

        public StoreDetailContentType type;
        public int count;
        public String lastUpdateTIme;
        public List<PostData> postDataList;

        public ContentsPosts(JSONObject jsonObject) {
            postDataList = new ArrayList<>();
            parse(jsonObject);
        }

        public void parse(JSONObject postData) {
            try {

                if(!postData.isNull("type")) {
                    // The type string is upper-cased with Locale.ROOT so that valueOf matches the
                    // same way whatever the device locale; for example "snap" becomes SNAP. A
                    // string with no matching constant throws, which skips count, update time and
                    // every item.
                    this.type = StoreDetailContentType.valueOf(postData.getString("type").toUpperCase(Locale.ROOT));
                }

                if(!postData.isNull("count")) {
                    this.count = postData.getInt("count");
                }

                if(!postData.isNull("latest_update_time")) {
                    this.lastUpdateTIme = postData.getString("latest_update_time");
                }

                // No isNull check on data: when it is missing the exception is caught below, so
                // postDataList stays empty while the fields read above are kept.
                JSONArray data = postData.getJSONArray("data");

                for(int i=0; i<data.length(); ++i) {
                    // SNAP and INSTAGRAM items become thumbnails. Every other type becomes an
                    // article, including a null type when the type key was absent.
                    if (type == StoreDetailContentType.SNAP || type == StoreDetailContentType.INSTAGRAM) {
                        this.postDataList.add(new ContentsFeedThumbnail(data.getJSONObject(i)));
                    } else {
                        this.postDataList.add(new ContentsFeedArticle(data.getJSONObject(i)));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marker type with no methods; it lets postDataList hold both thumbnail and article items.
     */
    public interface PostData {

    }
}
