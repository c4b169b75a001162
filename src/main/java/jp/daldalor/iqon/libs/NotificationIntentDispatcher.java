/*
 * Turns a push notification's key and value into the intents to launch. getNotificationIntent
 * picks the target activity and extras from the key and, as a side effect, records whether that
 * target is HomeActivity. getPendingIntents reads that flag afterwards to decide whether to put a
 * HomeActivity intent in front, so the flag only means something once getNotificationIntent has
 * run.
 */
package jp.daldalor.iqon.libs;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import jp.daldalor.iqon.FeedbackActivity;
import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.SetsTagListActivity;
import jp.daldalor.iqon.StoreDetailActivity;
import jp.daldalor.iqon.WebViewActivity;
import jp.daldalor.iqon.enums.FeedbackTabs;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.models.Contest;

public class NotificationIntentDispatcher {
    private Context context;
    private String pushKey;
    private String pushValue;
    /**
     * Set to true by getNotificationIntent when the chosen target is HomeActivity.
     */
    private boolean isHomeActivityIntent;

    public NotificationIntentDispatcher(@NonNull Context context, @NonNull String pushKey, @Nullable String pushValue) {
        isHomeActivityIntent = false;

        this.context = context;
        this.pushKey = pushKey;
        this.pushValue = pushValue;
    }

    public Intent[] getPendingIntents() {

        Intent[] intents;

        // Must run before the flag check below, since it is what sets the flag.
        Intent notificationIntent = getNotificationIntent(pushKey, pushValue);

        if (isHomeActivityIntent) {
            intents = new Intent[]{notificationIntent};
        } else {
            // Home comes first so that, when the array is started as a stack, the target activity
            // is on top with HomeActivity beneath it.
            Intent homeIntent = new Intent(context, HomeActivity.class);
            intents = new Intent[]{homeIntent, notificationIntent};
        }

        return intents;
    }

    private Intent getNotificationIntent(String pushKey, String pushValue) {

        Intent intent;

        // An empty or null key opens HomeActivity with no extras.
        if (TextUtils.isEmpty(pushKey)) {
            isHomeActivityIntent = true;
            intent = new Intent(context, HomeActivity.class);

            //コンテスト通知
        } else if (pushKey.equals("cs") || pushKey.equals("cf") || pushKey.equals("cd")) {
            intent = new Intent(context, WebViewActivity.class);
            // For these three keys, the value is turned into the page address by
            // Contest.buildContestUrl.
            intent.putExtra("URL", Contest.buildContestUrl(pushValue));

        } else if (pushKey.equals("lp")) {
            intent = new Intent(context, WebViewActivity.class);
            // The value is inserted as a single path segment followed by a slash.
            intent.putExtra("URL", "http://www.fashion.example/special/" + pushValue + "/");

            //ユーザと繋がる
        } else if (pushKey.equals("flw") || pushKey.equals("cmt") || pushKey.equals("sl") || pushKey.equals("slg")
                || pushKey.equals("asl") || pushKey.equals("anl") || pushKey.equals("awd")
                || pushKey.equals("dba") || pushKey.equals("cba") || pushKey.equals("stn")) {
            // Ten keys share this branch, and each opens the USER tab.
            intent = new Intent(context, FeedbackActivity.class);
            intent.putExtra("CURRENT", FeedbackTabs.USER);
            //アイテムに関係する通知
        } else if (pushKey.equals("lsa") || pushKey.equals("lbi") || pushKey.equals("lil")) {
            intent = new Intent(context, FeedbackActivity.class);
            intent.putExtra("CURRENT", FeedbackTabs.ITEM);

            //ストア詳細
        } else if (pushKey.equals("sdp")) {
            intent = new Intent(context, StoreDetailActivity.class);
            intent.putExtra("ID", pushValue);

            //タグ
        } else if (pushKey.equals("st")) {
            intent = new Intent(context, SetsTagListActivity.class);
            intent.putExtra("tag", pushValue);

            //ウェブURL（返り値がhttp://の場合）
        } else if (pushKey.equals("wv")) {
            intent = new Intent(context, WebViewActivity.class);
            // The value carries no scheme: wv prefixes http and wvs prefixes https.
            intent.putExtra("URL", "http://" + pushValue);

            //ウェブURL（返り値がhttps://の場合）
        } else if (pushKey.equals("wvs")) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("URL", "https://" + pushValue);

            //クリップタブを選択
        } else if (pushKey.equals("h")) {
            isHomeActivityIntent = true;
            intent = new Intent(context, HomeActivity.class);
            // The tab is passed as the HomeTab ordinal, so reordering HomeTab changes which tab
            // these pushes open.
            intent.putExtra("INITIAL_POSITION", HomeTab.CLIPPING.ordinal());

            //ForYouタブを選択
        } else if (pushKey.equals("hfy")) {
            isHomeActivityIntent = true;
            intent = new Intent(context, HomeActivity.class);
            intent.putExtra("INITIAL_POSITION", HomeTab.FOR_YOU.ordinal());

            //Like Brandタブを選択
        } else if (pushKey.equals("hlb")) {
            isHomeActivityIntent = true;
            intent = new Intent(context, HomeActivity.class);
            intent.putExtra("IS_LIKE_BRAND_PUSH", true);
            intent.putExtra("INITIAL_POSITION", HomeTab.LIKE_BRAND.ordinal());

        } else if (pushKey.equals("hs")) {
            isHomeActivityIntent = true;
            intent = new Intent(context, HomeActivity.class);
        } else {
            // An unknown key still opens FeedbackActivity, with no tab extra.
            intent = new Intent(context, FeedbackActivity.class);
        }

        // Only the notification intent gets NEW_TASK; the home intent built in getPendingIntents
        // does not.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

}
