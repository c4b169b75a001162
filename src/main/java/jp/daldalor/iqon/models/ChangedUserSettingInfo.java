/*
 * Collects only the user settings a caller has changed, as string pairs keyed by the parameter
 * names the API expects. Each setter writes one or more map entries, and booleans are stored as
 * "1" or "0". A later call for the same key overwrites the earlier value.
 * getChangedUserSettingList hands back the map itself.
 */
package jp.daldalor.iqon.models;

import java.util.HashMap;

public class ChangedUserSettingInfo {
    /**
     * Only keys whose setter was called appear, so an untouched setting is left out rather than
     * given a default. Being a HashMap, it has no defined iteration order.
     */
    private HashMap<String, String> changedUserSettingList = new HashMap<String, String>();

    /**
     * true gives "1" and false gives "0"; every flag setter uses this.
     */
    private String flagToString(boolean flag){
        return flag ? "1" : "0";
    }

    public void setCoverImageUrl(String coverImageUrl){
        this.changedUserSettingList.put("cover_image_url", coverImageUrl);
    }

    public void setAccountName(String accountName){
        // Writes the same "account" key as setAccount, so whichever of the two is called last
        // wins.
        this.changedUserSettingList.put("account", accountName);
    }

    public void setNickName(String nickName){
        this.changedUserSettingList.put("nickname", nickName);
    }

    public void setProfileComment(String profileComment){
        this.changedUserSettingList.put("comment", profileComment);
    }

    /**
     * Expects year, month and day separated by "/". For example, "1990/4/15" stores birth_year
     * "1990", birth_month "4" and birth_day "15". Null or empty input leaves the map unchanged.
     * Fewer than three parts throws ArrayIndexOutOfBoundsException, and parts after the third are
     * ignored. The values are stored as written, without a check that they are numbers.
     */
    public void setBirthday(String birthday){
        if(birthday != null && !birthday.equals("")) {
            String[] birthdayArray = birthday.split("/");
            String year = birthdayArray[0];
            String month = birthdayArray[1];
            String day = birthdayArray[2];
            this.changedUserSettingList.put("birth_year", year);
            this.changedUserSettingList.put("birth_month", month);
            this.changedUserSettingList.put("birth_day", day);
        }
    }

    public void setBirthdayOpenFlag(boolean birthdayOpenFlag){
        this.changedUserSettingList.put("birthday_open", this.flagToString(birthdayOpenFlag));
    }

    public void setAccount(String account){
        this.changedUserSettingList.put("account", account);
    }

    /**
     * Each flag setter stores its boolean under a fixed key through flagToString. Calling one with
     * false records an explicit "0", which is not the same as never calling it.
     */
    public void setSendMailNotificationFlag(boolean sendMailNotificationFlag){
        this.changedUserSettingList.put("send_mail_notice", this.flagToString(sendMailNotificationFlag));
    }

    public void setSendMailFollowFlag(boolean sendMailFollowFlag){
        this.changedUserSettingList.put("send_mail_follow", this.flagToString(sendMailFollowFlag));
    }

    public void setSendMailSetsFlag(boolean sendMailSetsFlag){
        this.changedUserSettingList.put("send_mail_sets", this.flagToString(sendMailSetsFlag));
    }

    public void setPushiQONAnnounceFlag(boolean pushiQONAnnounceFlag){
        this.changedUserSettingList.put("push_iqon_announce", this.flagToString(pushiQONAnnounceFlag));
    }

    public void setPushFollowNotificationFlag(boolean pushFollowNotificationFlag){
        this.changedUserSettingList.put("push_follow", this.flagToString(pushFollowNotificationFlag));
    }

    public void setPushSetsLikeFlag(boolean pushSetsLikeFlag){
        this.changedUserSettingList.put("push_sets_like", this.flagToString(pushSetsLikeFlag));
    }

    public void setPushSetsCommentFlag(boolean pushSetsCommentFlag){
        this.changedUserSettingList.put("push_sets_comment", this.flagToString(pushSetsCommentFlag));
    }

    public void setPushItemDiscountFlag(boolean pushItemDiscountFlag){
        this.changedUserSettingList.put("push_item_discount", this.flagToString(pushItemDiscountFlag));
    }

    public void setPushSmallStockFlag(boolean pushSmallStockFlag){
        this.changedUserSettingList.put("push_small_stock", this.flagToString(pushSmallStockFlag));
    }

    public void setPushAddItemOnBrandFlag(boolean pushAddItemToBrandFlag){
        this.changedUserSettingList.put("push_item_on_brand", this.flagToString(pushAddItemToBrandFlag));
    }

    public void setPushStoreNewsFlag(boolean pushStoreNewsFlag){
        this.changedUserSettingList.put("push_store_news", this.flagToString(pushStoreNewsFlag));
    }

    public void setPushAskLike(boolean flag){
        this.changedUserSettingList.put("push_ask_like", this.flagToString(flag));
    }

    public void setPushAskAnswerLike(boolean flag){
        this.changedUserSettingList.put("push_answer_like", this.flagToString(flag));
    }

    public void setPushAskAnswered(boolean flag){
        this.changedUserSettingList.put("push_answered", this.flagToString(flag));
    }

    public void setPushAskDecideBestAnswer(boolean flag){
        this.changedUserSettingList.put("push_decide_best_answer", this.flagToString(flag));
    }

    public void setPushAskCheckBestAnswer(boolean flag){
        this.changedUserSettingList.put("push_check_best_answer", this.flagToString(flag));
    }

    public HashMap<String, String> getChangedUserSettingList(){
        // Returns the live map, not a copy, so edits made through it change this object, and later
        // setter calls change what the caller holds.
        return this.changedUserSettingList;
    }
}
