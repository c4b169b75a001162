/*
 * startIntent reads the Uri's path once and tries three stages in order. First comes a detail
 * screen chosen by host or path pattern, then registration for a guest or the login path, then
 * startUserScreen, with home as the fallback when it declines. The activity, session and Uri are
 * fixed at construction and only read, so each dispatcher handles one link. Screens that accept a
 * source are given WHERE.
 */
package jp.daldalor.iqon.libs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.daldalor.iqon.AskDetailActivity;
import jp.daldalor.iqon.BrandSearchActivity;
import jp.daldalor.iqon.BrandStoreListByDivActivity;
import jp.daldalor.iqon.BrandStoreListByPrefActivity;
import jp.daldalor.iqon.BrandStoreListBySpotActivity;
import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.IabSubscriptionActivity;
import jp.daldalor.iqon.ItemDetailActivity;
import jp.daldalor.iqon.ItemGridActivity;
import jp.daldalor.iqon.RegisterActivity;
import jp.daldalor.iqon.SetsDetailActivity;
import jp.daldalor.iqon.SetsGridActivity;
import jp.daldalor.iqon.SetsSearchSuggestListActivity;
import jp.daldalor.iqon.SetsTagListActivity;
import jp.daldalor.iqon.StoreDetailActivity;
import jp.daldalor.iqon.UserListActivity;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.EditorActivity;
import jp.daldalor.iqon.editor.EditorContestTemplateListActivity;
import jp.daldalor.iqon.editor.EditorTopActivity;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.models.Contest;

/**
 * Opens the screen a web link names, for the VIEW intent StartActivity receives. The detail
 * screens that read their id from the intent data get the link itself and take guests. The pages
 * WebViewActivity opens natively need a user: a guest goes to registration. Any other link opens
 * home, or registration for a guest, as StartActivity does.
 */
public class UrlIntentDispatcher {
    private static final String WHERE = "app_indexing";

    private Activity activity;
    private UserSession userSession;
    private Uri uri;

    public UrlIntentDispatcher(@NonNull Activity activity, @NonNull UserSession userSession, @NonNull Uri uri) {
        this.activity = activity;
        this.userSession = userSession;
        this.uri = uri;
    }

    public void startIntent() {
        // String.valueOf turns a null path into "null", which matches no pattern, so such a link
        // goes to registration or home.
        String path = String.valueOf(uri.getPath());
        Class<?> detailActivity = getDetailActivity(path);

        // Checked before the session, so guests reach these screens too.
        if (detailActivity != null) {
            Intent intent = new Intent(activity, detailActivity);
            intent.setData(uri);
            activity.startActivity(intent);
        } else if (userSession.getUserId() == null || path.equals("/login/")) {
            Intent intent = new Intent(activity, RegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else if (!startUserScreen(path)) {
            // "/" and "/my/" also open home.
            activity.startActivity(new Intent(activity, HomeActivity.class));
        }
    }

    /**
     * The screens whose onCreate reads the id from the intent data, in the path forms they parse.
     */
    private Class<?> getDetailActivity(String path) {
        Class<?> detailActivity = null;
        // The host alone decides here: any path on that host opens item detail, and the data Uri
        // carries the rest.
        if ("item.fashion.example".equals(uri.getHost())) {
            detailActivity = ItemDetailActivity.class;
        } else if (path.matches("/(share/)?sets/[0-9]+/")) {
            detailActivity = SetsDetailActivity.class;
        } else if (path.matches("/ask/[0-9]+/")) {
            detailActivity = AskDetailActivity.class;
        } else if (path.matches("/store/.*/[0-9]+/")) {
            detailActivity = StoreDetailActivity.class;
        } else if (path.matches("/store_locator/brand/.*/[0-9]+/\\w+/[0-9]+/")) {
            detailActivity = BrandStoreListBySpotActivity.class;
        } else if (path.matches("/store_locator/brand/.*/[0-9]+/\\w+/")) {
            detailActivity = BrandStoreListByPrefActivity.class;
        } else if (path.matches("/store_locator/brand/.*/[0-9]+/")) {
            detailActivity = BrandStoreListByDivActivity.class;
        }
        return detailActivity;
    }

    /**
     * The pages of www.fashion.example that WebViewActivity opens as native screens. Returns false
     * when the path is none of them.
     */
    private boolean startUserScreen(String path) {
        // find() with "^" anchors only the start, and the greedy ".*" picks the last number
        // followed by "/", so "/brand/x/12/" gives 12. "/brand/" itself fails here and reaches
        // BrandSearchActivity below.
        Matcher brand = Pattern.compile("^/brand/.*/([0-9]+)/").matcher(path);
        // No end anchor: "/user/42/sets/" also opens user 42.
        Matcher user = Pattern.compile("^/user/([0-9]+)").matcher(path);
        // Takes everything up to the final slash, so "/sets/search/keyword/a/b/" gives the keyword
        // "a/b".
        Matcher keyword = Pattern.compile("^/sets/search/keyword/(.*)/$").matcher(path);
        // Null when the query lacks it; "/edit/" and "/template/" then match no branch, and the
        // link opens home.
        String contestId = uri.getQueryParameter("contest_id");
        Intent intent;

        if (brand.find()) {
            new IntentController(activity).intentToBrandDetail(brand.group(1), WHERE);
            return true;
        } else if (user.find()) {
            new IntentController(activity).intentToUserDetail(user.group(1), WHERE);
            return true;
        } else if (keyword.find()) {
            // getPath() is already decoded.
            intent = new Intent(activity, SetsTagListActivity.class);
            intent.putExtra("tag", keyword.group(1));
        } else if (path.equals("/edit/") && contestId != null) {
            intent = new Intent(activity, EditorActivity.class);
            intent.putExtra("contest_id", contestId);
            // item_id is passed as found, null when the query has none.
            intent.putExtra("item_id", uri.getQueryParameter("item_id"));
        } else if (path.equals("/template/") && contestId != null) {
            intent = new Intent(activity, EditorContestTemplateListActivity.class);
            intent.putExtra("CONTEST_ID", contestId);
        } else if (path.equals("/purchase/")) {
            IabSubscriptionActivity.startForResult(activity, WHERE, false);
            return true;
        } else if (path.equals("/sets/popular/")) {
            SetsGridActivity.startFavorite(activity);
            return true;
        } else if (path.equals("/sets/search/")) {
            intent = new Intent(activity, SetsSearchSuggestListActivity.class);
        } else if (path.equals("/brand/")) {
            intent = new Intent(activity, BrandSearchActivity.class);
        } else if (path.equals("/stylist/popular/")) {
            intent = UserListActivity.createIntent(activity, UserListType.HOT_USER, WHERE);
        } else if (path.equals("/my/activity/item/")) {
            // userSession.getUserId() is non-null here because startIntent sends guests to
            // registration before calling startUserScreen.
            ItemGridActivity.startUserLike(activity, userSession.getUserId());
            return true;
        } else if (path.equals("/editor/top/")) {
            intent = new Intent(activity, EditorTopActivity.class);
            intent.putExtra("FROM", WHERE);
            intent.putExtra("IS_LANDSCAPE", Util.isLandscape(activity));
        } else if (path.equals("/contest/")) {
            Util.intentToWebViewActivity(activity, Contest.getContestListWebUrl());
            return true;
        } else {
            return false;
        }
        // Branches that only build an intent fall through to start it here; those that start their
        // screen themselves return true earlier.
        activity.startActivity(intent);
        return true;
    }
}
