package jp.daldalor.iqon.commons;

import android.content.Context;

import java.util.HashMap;

import jp.daldalor.iqon.logs.Logger;

/**
 * Tap, like, follow and ad tap events, sent through Logger with the session user's id. where
 * tells which screen or list the action came from.
 */
public class LogEventPublishController {

    private UserSession userSession;

    public LogEventPublishController(Context context) {
        this.userSession = new UserSession(context);
    }

    /**
     * Sends "/tap/{screen}/{target}/", e.g. "/tap/home/search/".
     */
    public static void publishCommonTapEvant(Context context, String screen, String target) {
        Logger.publishEvent("/tap/" + screen + "/" + target + "/", new UserSession(context).getUserId());
    }

    public void publishItemLikeEvent(String itemId, String where) {
        publish("/like/item/", "item_id", itemId, where);
    }

    /**
     * isSale is sent as "true" or "false".
     */
    public void publishItemLikeEvent(String itemId, String where, boolean isSale) {
        HashMap<String, String> attrs = attrs("item_id", itemId, where);
        attrs.put("is_sale", String.valueOf(isSale));
        Logger.publishEvent("/like/item/", userSession.getUserId(), attrs);
    }

    public void publishSetLikeEvent(String setId, String where) {
        publish("/like/set/", "set_id", setId, where);
    }

    public void publishUserFollowEvent(String userId, String where) {
        // Logger adds the session user as "user_id", so the followed user goes under its own key.
        publish("/follow/user/", "follow_user_id", userId, where);
    }

    public void publishUserUnFollowEvent(String userId, String where) {
        publish("/unfollow/user/", "follow_user_id", userId, where);
    }

    /**
     * extra is sent only when it is not null.
     */
    public void publishNativeAdTapEvent(String where, String adType, String extra) {
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("where", where);
        attrs.put("ad_type", adType);
        if (extra != null) {
            attrs.put("extra", extra);
        }
        Logger.publishEvent("/tap/native_ad/", userSession.getUserId(), attrs);
    }

    private void publish(String name, String idKey, String id, String where) {
        Logger.publishEvent(name, userSession.getUserId(), attrs(idKey, id, where));
    }

    private HashMap<String, String> attrs(String idKey, String id, String where) {
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put(idKey, id);
        attrs.put("where", where);
        return attrs;
    }
}
