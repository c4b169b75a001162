/*
 * Namespace for three Serializable value types shared by Ask, Ask.BestAnswerInfo and AskComment: a
 * user, a set and an item. Each parses its JSONObject once in its constructor with optString and
 * optInt fallbacks, so missing keys become empty strings or zero rather than errors. Image URLs
 * come from a nested images object and stay null when that object is absent. The outer class has
 * no fields.
 */
package jp.daldalor.iqon.models;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AskCommon {
    /**
     * User summary; no getter exposes account or nickname directly, only the combined display
     * name.
     */
    public static class AskUserInfo implements Serializable {
        private String userId;
        private String account;
        private String nickname;
        private String profileImageUrl;

        public AskUserInfo(JSONObject userJson) {
            parse(userJson);
        }

        public String getUserId() {
            return userId;
        }

        /**
         * Display name: nickname unless it is null or empty, else account; nickname "" and account
         * "abc" give "abc".
         */
        public String getName() {
            return !TextUtils.isEmpty(nickname) ? nickname : account;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }

        /**
         * No try block here: optString with a fallback does not throw, so parsing cannot stop part
         * way.
         */
        private void parse(JSONObject userJson) {
            userId = userJson.optString("user_id", "");
            account = userJson.optString("account", "");
            nickname = userJson.optString("nickname", "");
            if (nickname != null) {
                nickname = nickname.replace("\n", "");   // remove newlines from nickname
            }
            profileImageUrl = userJson.optString("profile_image", "");
        }
    }

    /**
     * Set summary with a title and three image URLs.
     */
    public static class AskSetInfo implements Serializable {
        private String setId;
        private String title;
        private String imageMiddle;
        private String imageOriginal;
        private String imageWebp;
        private String publishTime;

        public AskSetInfo(JSONObject setJson) {
            parse(setJson);
        }

        public String getSetId() {
            return setId;
        }

        public String getTitle() {
            return title;
        }

        public String getImageMiddle() {
            return imageMiddle;
        }

        public String getImageOriginal() {
            return imageOriginal;
        }

        public String getImageWebp() {
            return imageWebp;
        }

        public String getPublishTime() {
            return publishTime;
        }

        private void parse(JSONObject setJson) {
            try {
                setId = setJson.optString("set_id", "");
                title = setJson.optString("title", "");
                // Without an images object the three image fields stay null, not empty strings; a
                // non-object value throws, so publishTime also stays null.
                if (!setJson.isNull("images")) {
                    JSONObject imagesObj = setJson.getJSONObject("images");
                    imageMiddle = imagesObj.optString("m_image", "");
                    imageOriginal = imagesObj.optString("org_image", "");
                    imageWebp = imagesObj.optString("org_webp_image", "");
                }
                publishTime = setJson.optString("time", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Item summary with prices, images, brand and a user-photo flag.
     */
    public static class AskItemInfo implements Serializable {
        private String itemId;
        private int price;
        private int discountPrice;
        private int discountRate;
        private String originalLink;
        private String imageLarge;
        private String imageLargeLowQuality;
        private String imageMiddle;
        private String imageOriginal;
        private String imageLargeWebp;
        private String brandId;
        private String brandName;
        private boolean isUserPhoto;

        public AskItemInfo(JSONObject itemJson) {
            parse(itemJson);
        }

        public String getItemId() {
            return itemId;
        }

        public int getPrice() {
            return price;
        }

        /**
         * Plain String.valueOf without formatting: 12800 gives "12800", and a missing price gives
         * "0".
         */
        public String getPriceString() {
            return String.valueOf(price);
        }

        public int getDiscountPrice() {
            return discountPrice;
        }

        public String getDiscountPriceString() {
            return String.valueOf(discountPrice);
        }

        public int getDiscountRate() {
            return discountRate;
        }

        public String getDiscountRateString() {
            return String.valueOf(discountRate);
        }

        public String getOriginalLink() {
            return originalLink;
        }

        public String getImageLarge() {
            return imageLarge;
        }

        public String getImageLargeLowQuality() {
            return imageLargeLowQuality;
        }

        public String getImageMiddle() {
            return imageMiddle;
        }

        public String getImageOriginal() {
            return imageOriginal;
        }

        public String getImageLargeWebp() {
            return imageLargeWebp;
        }

        public String getBrandId() {
            return brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public boolean isUserPhoto() {
            return isUserPhoto;
        }

        private void parse(JSONObject itemJson) {
            try {
                itemId = itemJson.optString("item_id", "");
                // All three price values default to 0 when absent, so a real 0 cannot be told
                // apart from a missing value.
                price = itemJson.optInt("price_int", 0);
                discountPrice = itemJson.optInt("price_discount_price", 0);
                discountRate = itemJson.optInt("price_discount_rate", 0);
                originalLink = itemJson.optString("image_link", "");
                // The five image URLs are all left null when images is missing or null.
                if (!itemJson.isNull("images")) {
                    JSONObject imagesObj = itemJson.getJSONObject("images");
                    imageLarge = imagesObj.optString("l_image", "");
                    imageLargeLowQuality = imagesObj.optString("l_low_quality_image", "");
                    imageMiddle = imagesObj.optString("m_image", "");
                    imageOriginal = imagesObj.optString("org_image", "");
                    imageLargeWebp = imagesObj.optString("l_webp_image", "");
                }
                brandId = itemJson.optString("brand_id", "");
                brandName = itemJson.optString("brand_name", "");
                // Defaults to 1, so a missing user_photo_flag counts as a user photo, unlike the
                // flags in Ask and AskComment, which default to false.
                isUserPhoto = itemJson.optInt("user_photo_flag", 1) != 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
