/*
 * Hosts the site inside an in-app web view and reroutes links to native screens where it can.
 * onCreate builds the web view, syncs cookies for the first address and loads it. Each load
 * re-applies the web view's settings and clients. Every later link goes through
 * shouldOverrideUrlLoading: it either opens a native activity, dialer, share screen or external
 * browser, or lets the page load in place. The activity fields currentUrl, progressBar and
 * isBackKeyEnable are shared with the inner web view and its clients. A login page triggers
 * CookieRefreshTask, which refreshes the session, re-syncs cookies and reloads the last requested
 * address.
 */
package jp.daldalor.iqon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.EditorActivity;
import jp.daldalor.iqon.editor.EditorContestTemplateListActivity;
import jp.daldalor.iqon.editor.EditorTopActivity;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Contest;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;
import jp.daldalor.iqon.ui.MenuFromDetailListView;
import jp.daldalor.iqon.ui.MenuListView;

/**
 * Screen holding one iQONWebView under the toolbar, with a navigation drawer that is added only
 * for some pages.
 */
public class WebViewActivity extends AppCompatActivity {

    private iQONWebView webview;
    /**
     * Address from the launching intent's "URL" extra; null when the extra is missing, in which
     * case the site's top page is loaded instead.
     */
    private String url;
    private UserSession userSession;
    /**
     * Address of the page now loading, written in onPageStarted; the options menu and the tracking
     * checks in the URL routers read it.
     */
    private String currentUrl;
    private DrawerLayout drawerLayout;
    private MenuFromDetailListView menuFromDetailListView;
    /**
     * Set only when onCreate decides to build the drawer.
     */
    private boolean enabledNavDrawer = false;
    private ProgressBar progressBar;

    /**
     * Becomes true once the profile-complete page finishes loading; after that, back closes the
     * activity instead of walking the web history.
     */
    boolean isBackKeyEnable = false;

    /**
     * Reloads the page when the screen returns to the foreground, except for pages whose address
     * contains any of the listed words, so those pages keep their state. A null address becomes
     * the text "null", which contains none of the words, so it is reloaded.
     */
    @Override
    public void onResume() {
        // 商品詳細やSet等のページ以外の場合のみリロードする
        if ((webview != null) && (!String.valueOf(webview.getUrl()).contains("item"))
                && (!String.valueOf(webview.getUrl()).contains("sets"))
                && (!String.valueOf(webview.getUrl()).contains("lookbook"))
                && (!String.valueOf(webview.getUrl()).contains("tumblr"))
                && (!String.valueOf(webview.getUrl()).contains("clipping"))
                && (!String.valueOf(webview.getUrl()).contains("contest"))) {
            webview.reload();
        }
        super.onResume();
    }

    /**
     * The web view is destroyed before its reference is dropped, so its native resources are
     * released while it can still be reached.
     */
    @Override
    public void onDestroy() {
        webview.destroy();
        webview = null;
        userSession = null;
        Util.cleanupViewFromActivity(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * Rebuilt through invalidateOptionsMenu each time a page starts, so the browser action follows
     * currentUrl.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // set browser from URL
        if (currentUrl != null) {
            // indexOf returning -1 or 0 means the site host is not past the start of the address,
            // so the item is offered for off-site pages and for site pages containing "/l/"; the
            // listed hosts are then excluded.
            if ((currentUrl.indexOf("/l/") > 0)
                    || (currentUrl.indexOf("fashion.example") <= 0)) {
                if (!currentUrl.contains("tumblr")
                        && !currentUrl.contains("support-desk.example")) {
                    if (!currentUrl.contains("partner-journal.example")) {
                        // Item id 1 is the value onOptionsItemSelected switches on to open the
                        // external browser.
                        MenuItem item0 = menu.add(0, 1, 0, getString(R.string.browser));
                        item0.setIcon(android.R.drawable.ic_menu_set_as);
                        item0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true only when it stepped back in web history; when it finishes the activity instead
     * it returns false. Once isBackKeyEnable is set, history is ignored and the activity always
     * finishes.
     */
    private boolean backKeyAction() {
        boolean handled = false;
        if (webview != null) {
            if (webview.canGoBack() && (!isBackKeyEnable)) {
                webview.goBack();
                handled = true;
            } else {
                finish();
            }
        } else {
            finish();
        }
        return handled;
    }

    /**
     * The home button reuses the back-key logic; every other item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return backKeyAction();
            case 1:
                // open default browser
                Logger.publishEvent("/tap/go_browser/", userSession.getUserId());
                // Prefers the page being shown; before any page has started it falls back to the
                // launch address with the user id appended as a further query parameter.
                if (currentUrl != null) {
                    intentToExternalBrowser(currentUrl);
                } else {
                    String redirectUrl = url + "&user_id=" + userSession.getUserId();
                    intentToExternalBrowser(redirectUrl);
                }
                break;
        }
        return true;
    }

    /**
     * A result for request code 777 with RESULT_OK sends the user to the home screen; any other
     * result is ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 777) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Creates the web view in code rather than from the layout and gives it the session and action
     * bar it needs for cookies and titles.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate.
        CommonActions.commonActionAtFirst(this);
        userSession = new UserSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_container);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.webview_container);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webview = new iQONWebView(this);
        webview.setUserSession(userSession);
        Intent intent = getIntent();
        url = intent.getStringExtra("URL");
        // When this extra is true, the launch is also logged as a page view under the buy path, in
        // addition to the web view event.
        boolean isBuyLinkReuqest = intent.getBooleanExtra("IS_BUY_LINK", false);

        String requestUrlString;
        if (url != null) {
            requestUrlString = url;
        } else {
            requestUrlString = "http://www.fashion.example/";
        }

        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("url", requestUrlString);
        Logger.publishEvent("/webview/", userSession.getUserId(), attrs);

        if (isBuyLinkReuqest) {
            Logger.publishPv("/webview/buy/", userSession.getUserId(), attrs);
        }

        // Cookies are synced for the first address before loading, so the first request already
        // carries the session.
        userSession.syncCookieManager(requestUrlString);
        // The overridden loadUrl installs settings and clients before the request, even though the
        // view is not attached yet.
        webview.loadUrl(requestUrlString);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            // The web view keeps this action bar so it can set titles as pages change.
            webview.setActionBar(actionBar);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.toolbar_shadow);
        // Inserted at child index 1 and placed below the toolbar shadow, filling the rest of the
        // container.
        container.addView(webview, 1, lp);

        // The drawer is built only on API 19 or later, and only when the address the web view
        // reports right after the load request contains "clipping".
        if (Build.VERSION.SDK_INT >= 19) {
            if ((webview.getUrl() != null) && (webview.getUrl().contains("clipping"))) {
                enabledNavDrawer = true;
                initNavDrawer();
            }
        }
    }

    /**
     * Builds the detail-style menu as a start-side drawer whose width comes from Util, then
     * fetches user data in the background and binds it to the menu when the task calls back.
     */
    private void initNavDrawer() {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        menuFromDetailListView = new MenuFromDetailListView(this);
        menuFromDetailListView.buildLayout(MenuListView.MenuType.DETAIL, drawerLayout);
        int drawerWidth = Util.calcDrawerWidth(getApplicationContext());
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(drawerWidth, DrawerLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = GravityCompat.START;
        drawerLayout.addView(menuFromDetailListView, lp);
        UserSessionFetchDataTask task = new UserSessionFetchDataTask(userSession,
                (userSession1 -> menuFromDetailListView.bindUserData(userSession1)));
        task.execute();
    }

    /**
     * An open drawer takes priority: any key closes it and false is returned. Otherwise back goes
     * through backKeyAction and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if ((menuFromDetailListView != null)
                && (drawerLayout.isDrawerOpen(menuFromDetailListView))) {
            drawerLayout.closeDrawers();
            handled = false;
        } else {
            // BackKey Action
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handled = backKeyAction();
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    private void intentToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Returns true after opening the native item screen. The check for "item" after index 0 is a
     * cheap filter before the pattern match. The pattern needs digits followed by a slash at the
     * end of the address, so ".../12345/" yields item id "12345" while ".../12345/reviews/" is not
     * matched and loads in the web view.
     */
    private boolean intentToItemDetailFromUrl(String url) {
        boolean handled = true;
        if (url.indexOf("item") > 0) {

            Pattern patternItemDetail = Pattern
                    .compile("(?:http://item.fashion.example/|https://item.fashion.example/)([0-9]+)/$");

            Matcher matcherItemDetail = patternItemDetail.matcher(url);
            if (matcherItemDetail.find()) {
                // Tumblr/Feedbackからの遷移の場合はトラッキング送信
                if (currentUrl.contains("tumblr")) {
                    HashMap<String, String> attr = new HashMap<>();
                    attr.put("url", currentUrl);
                    attr.put("content", "item/detail");
                    publishBlogContentTapEvent(attr);
                }

                String itemId = String.valueOf(matcherItemDetail.group(1));
                new IntentController(getApplicationContext()).intentToItemDetail(itemId,
                        "webview");
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Tries the numeric set page first, then the share form. In the share pattern the greedy group
     * runs up to the last slash, so "share/sets/abc/" gives "abc" and "share/sets/ab/cd/" gives
     * "ab/cd". Only the numeric form is logged for blog taps.
     */
    private boolean intentToSetsDetailFromUrl(String url) {
        boolean handled = true;

        if (url.indexOf("sets") > 0) {

            Pattern patternSetsDetail = Pattern
                    .compile("(?:http://www.fashion.example/|https://www.fashion.example/)sets/([0-9]+)/$");

            Matcher matcherSetsDetail = patternSetsDetail.matcher(url);
            if (matcherSetsDetail.find()) {
                // Tumblr/Feedbackからの遷移の場合はトラッキング送信
                if (currentUrl.contains("tumblr")) {
                    HashMap<String, String> attr = new HashMap<>();
                    attr.put("url", currentUrl);
                    attr.put("content", "sets/detail");
                    publishBlogContentTapEvent(attr);
                }

                String setId = String.valueOf(matcherSetsDetail.group(1));
                new IntentController(getApplicationContext()).intentToSetDetail(setId,
                        "web_view_sets_detail");
            } else {

                Pattern patternSetsShare = Pattern
                        .compile("(?:http://www.fashion.example/|https://www.fashion.example/)share/sets/(.*)/");

                Matcher matcherSetsShare = patternSetsShare.matcher(url);
                if (matcherSetsShare.find()) {
                    String setId = String.valueOf(matcherSetsShare.group(1));
                    new IntentController(getApplicationContext()).intentToSetDetail(setId,
                            "web_view_sets_share");
                } else {
                    handled = false;
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Only the second group, the trailing number, is used as the brand id. With greedy matching,
     * "brand/foo/123/" gives "foo" and "123", and "brand/foo/12/34/" gives "foo/12" and "34".
     */
    private boolean intentToBrandDetailFromUrl(String url) {
        boolean isContainBrandDetail;
        if (url.contains("brand")) {
            Pattern patternForBrand = Pattern
                    .compile("(?:http://www.fashion.example/|https://www.fashion.example/)brand/(.*)/([0-9]+)/");

            Matcher matcherForBrand = patternForBrand.matcher(url);
            if (matcherForBrand.find()) {
                isContainBrandDetail = true;
                if (currentUrl.contains("tumblr")) {
                    HashMap<String, String> attr = new HashMap<>();
                    attr.put("url", currentUrl);
                    attr.put("content", "brand/detail");
                    publishBlogContentTapEvent(attr);
                }
                String brandId = String.valueOf(matcherForBrand.group(2));
                Intent intent = new Intent(this, BrandDetailActivity.class);
                intent.putExtra("ID", brandId);
                startActivity(intent);
            } else {
                isContainBrandDetail = false;
            }
        } else {
            isContainBrandDetail = false;
        }
        return isContainBrandDetail;
    }

    /**
     * Two routes into the editor. Any address containing item_id, contest_id and edit passes both
     * query values. Otherwise an edit address followed by a literal "/?" and contest_id passes the
     * contest only; for example ".../edit/?contest_id=42" gives "42". getQueryParameter returns
     * null for a parameter that is absent, so the extras may be null.
     */
    public boolean intentToEditorWithContest(String url) {
        boolean handled = true;
        // Pattern.quote makes "/?" match literally instead of as an optional slash.
        String escaped = Pattern.quote("/?");

        if ((url.contains("item_id")) && (url.contains("contest_id"))
                && (url.contains("edit"))) {
            Uri uri = Uri.parse(url);
            String contestId = uri.getQueryParameter("contest_id");
            String itemId = uri.getQueryParameter("item_id");
            Intent editorIntent = new Intent(this, EditorActivity.class);
            editorIntent.putExtra("contest_id", contestId);
            editorIntent.putExtra("item_id", itemId);
            startActivity(editorIntent);
        } else {
            Pattern pattern = Pattern.compile(
                    "http://www.fashion.example/edit" + escaped + "contest_id=(.*)");
            Matcher matcher = pattern.matcher(url);
            Pattern patternHttps = Pattern.compile(
                    "https://www.fashion.example/edit" + escaped + "contest_id=(.*)");
            Matcher matcherHttps = patternHttps.matcher(url);
            if (matcher.find() || matcherHttps.find()) {
                Uri uri = Uri.parse(url);
                String contestId = uri.getQueryParameter("contest_id");
                Intent editorIntent = new Intent(this, EditorActivity.class);
                editorIntent.putExtra("contest_id", contestId);
                startActivity(editorIntent);
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * The pattern has no end anchor, so ".../user/123/sets/" also opens user 123. The
     * profile-complete page does not match because the digits are required.
     */
    public boolean intentToUserDetailFromUrl(String url) {
        boolean handled = true;
        Pattern patternForUserDetail = Pattern
                .compile("(?:http://www.fashion.example/|https://www.fashion.example/)user/([0-9]+)");

        Matcher matcherForUserDetail = patternForUserDetail.matcher(url);
        if (matcherForUserDetail.find()) {

            // Tumblr/Feedbackからの遷移の場合はトラッキング送信
            if (currentUrl.contains("tumblr")) {
                HashMap<String, String> attr = new HashMap<>();
                attr.put("url", currentUrl);
                attr.put("content", "user/detail");
                publishBlogContentTapEvent(attr);
            }

            String userId = String.valueOf(matcherForUserDetail.group(1));
            intentToUserDetail(userId);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * The keyword is URL-decoded as UTF-8 before it is passed on, so "red%20dress" or "red+dress"
     * both become "red dress". The decoding exception is declared here and caught by the caller.
     */
    private boolean intentToSetsKeyword(String url) throws UnsupportedEncodingException {
        boolean handled = true;
        Pattern patternForSetsKeyword = Pattern
                .compile("(?:http://www.fashion.example/|https://www.fashion.example/)sets/search/keyword/(.*)/$");

        Matcher matcherForSetsKeyword = patternForSetsKeyword.matcher(url);
        if (matcherForSetsKeyword.find()) {
            String tag = URLDecoder.decode(String.valueOf(matcherForSetsKeyword.group(1)), "utf-8");
            Intent intent = new Intent(this, SetsTagListActivity.class);
            intent.putExtra("tag", tag);
            startActivity(intent);
        } else {
            handled = false;
        }
        return handled;
    }

    private void intentToUserDetail(String userId) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("USER_ID", userId);
        startActivity(intent);
    }

    /**
     * Hands the address to whichever app handles ACTION_VIEW; no handler is checked for first.
     */
    private void intentToExternalBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void publishBlogContentTapEvent(HashMap<String, String> attr) {
        Logger.publishEvent("/tap/feedback/blog/post/content/", userSession.getUserId(), attr);
    }

    /**
     * Non-static inner class, so its clients can read and write the activity's currentUrl,
     * progressBar and isBackKeyEnable.
     */
    public class iQONWebView extends WebView {

        /**
         * Last address passed to loadUrl; CookieRefreshTask reloads it after refreshing the
         * session. Back, forward and reload do not change it.
         */
        String loadUrlString;
        /**
         * Its own reference to the session; it must be set before the first link is followed,
         * because shouldOverrideUrlLoading syncs cookies through it.
         */
        UserSession userSession;
        boolean useWebTitleFlag = false; // ActionBarのタイトルをWebのものにするかどうかのフラグ
        // アクセスされたURLに応じて変化するようにしている
        ActionBar actionBar;
        /**
         * Makes the login-triggered cookie refresh run at most once per web view, so the reload it
         * causes does not start another refresh.
         */
        boolean isAlreadyRefreshCookie = false;

        public iQONWebView(Context context) {
            super(context);
        }

        public void setUserSession(UserSession userSession) {
            this.userSession = userSession;
        }

        /**
         * Every load re-applies settings and installs new clients before delegating, so the
         * configuration is in place for that request.
         */
        @Override
        public void loadUrl(String urlString) {
            this.loadUrlString = urlString;
            enableiQONConfig();
            super.loadUrl(loadUrlString);
        }

        public void setActionBar(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        /**
         * Picks a title by substring, checking the site host first and then the other two hosts;
         * addresses matching none of them leave the title unchanged. useWebTitleFlag is only ever
         * set to true, so once a page sets it, every later page also takes its title from the
         * page's title tag in onPageFinished.
         */
        private void updateAcionbarByUrl(String requestUrlString) {
            if (this.actionBar != null) {
                if (requestUrlString.contains("fashion.example")) {
                    if (requestUrlString.contains("contest")) {
                        this.actionBar.setTitle(getString(R.string.contest));
                    } else if (requestUrlString.contains("help")) {
                        this.actionBar.setTitle(getString(R.string.menu_faq));
                    } else if (requestUrlString.contains("invite")) {
                        this.actionBar.setTitle(getString(R.string.invite_title));
                    } else if (requestUrlString.contains("/l/")) {
                        this.actionBar.setTitle("");
                    } else {
                        useWebTitleFlag = true;
                        this.actionBar.setTitle("");
                    }
                } else if (requestUrlString.contains("news.tumblr.example")) {
                    this.actionBar.setTitle(getString(R.string.menu_news_from_iqon));
                } else if (requestUrlString.contains("partner-journal.example")) {
                    useWebTitleFlag = true;
                    this.actionBar.setTitle("");
                }
            }
        }

        @SuppressLint("InlinedApi")
        @SuppressWarnings("deprecation")
        public void enableiQONConfig() {
            // スクロールバーの表示を無効にする
            setVerticalScrollBarEnabled(false);
            WebSettings webSettings = getSettings();

            // UserAgent
            String userAgentString = webSettings.getUserAgentString();
            // The app's version name is appended to the web view's user agent; if the package
            // lookup fails for any reason, only the bare app tag is appended.
            try {
                PackageInfo packageInfo = getApplicationContext().getPackageManager()
                        .getPackageInfo("jp.daldalor.iqon", PackageManager.GET_META_DATA);
                userAgentString = userAgentString + " IQON/" + packageInfo.versionName + " A";
            } catch (Exception e1) {
                userAgentString += " IQON";
            }
            webSettings.setUserAgentString(userAgentString);

            // Scripts are enabled here.
            webSettings.setJavaScriptEnabled(true); // JavaScriptを有効に

            webSettings.setAppCacheEnabled(true);
            // 8 * 1024 * 1024 is 8,388,608 bytes.
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);

            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            // Cacheを使わない
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // フォーカスを要求する
            requestFocus(View.FOCUS_DOWN);

            // Progress is shown only while the bar is visible; onPageStarted makes it visible and
            // onPageFinished hides it, so late progress events after finishing do not show the bar
            // again.
            setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    try {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setProgress(newProgress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // One client handles page start and finish, which drive the title, menu and progress
            // bar, and routes every link the page tries to follow.
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // currentUrl is written first because the menu rebuild on the next line and
                    // the later tracking checks read it.
                    currentUrl = url;
                    invalidateOptionsMenu();
                    updateAcionbarByUrl(url);
                    super.onPageStarted(view, url, favicon);

                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        // Starts at 5 so the bar shows movement before the first progress callback
                        // arrives.
                        progressBar.setProgress(5);
                    } catch (Exception e) {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onPageFinished(WebView webview, String url) {
                    // The exact profile-complete address, with or without TLS, switches the back
                    // key to closing the screen.
                    if (url.equals("http://www.fashion.example/user/profile/complete/")
                            || url.equals("https://www.fashion.example/user/profile/complete/")) {
                        isBackKeyEnable = true;
                    }

                    // Any page whose address contains "login" triggers one session refresh per web
                    // view; the task then reloads loadUrlString with the new cookies.
                    if (url.contains("login") && (!isAlreadyRefreshCookie)) {
                        CookieRefreshTask task = new CookieRefreshTask();
                        task.execute();
                        isAlreadyRefreshCookie = true;
                    }

                    // フラグが立っている場合はWebのtitleタグのものをタイトルにする
                    if (useWebTitleFlag) {
                        // Guarded because the action bar is set only when the activity had one.
                        if (actionBar != null) {
                            actionBar.setTitle(webview.getTitle());
                        }
                    }
                    super.onPageFinished(webview, url);
                    // Hidden after every finished page, whatever the outcome.
                    progressBar.setVisibility(View.GONE);
                }

                // Returning true keeps the link out of the web view because something else was
                // opened; returning false lets the page load in place. The checks run in a fixed
                // order and the first match wins, so a new route must be placed before any broader
                // check that would catch it.
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    Log.d("iQON_WEB_VIEW_URL", url);
                    // Cookies are synced for every link, including those that leave for native
                    // screens.
                    userSession.syncCookieManager(url);

                    boolean handled;
                    // The bare site root, over http or https, opens the native home screen.
                    if ((url.equals("http://www.fashion.example/")) || (url.equals("https://www.fashion.example/"))) {
                        intentToHomeActivity();
                        handled = true;
                    } else {
                        // A Twitter share link with both text and url parameters opens the in-app
                        // share screen with "text url". Without both, or when parsing fails, the
                        // link falls through to the checks below.
                        if (url.contains("://twitter.com/share")) {
                            try {
                                Map<String, String> params = Util.getQueryMap(url);
                                if (params.containsKey("text") && params.containsKey("url")) {
                                    String tweetUrl = params.get("url");
                                    // Only the text is URL-decoded here; the url parameter is
                                    // passed as returned by Util.getQueryMap.
                                    String tweetText = URLDecoder.decode(params.get("text"), "utf-8");

                                    Intent intent = new Intent(getApplicationContext(),
                                            SocialConnectWithTwitterActivity.class);
                                    intent.putExtra("MODE", SocialConnectWithTwitterActivity.Mode.SHARE);
                                    intent.putExtra("TEXT", tweetText + " " + tweetUrl);
                                    startActivity(intent);
                                    return true;
                                }
                            } catch (MalformedURLException | UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // A Facebook share link with a "u" parameter opens the in-app share screen
                        // with that address; otherwise it falls through.
                        if (url.contains("://www.facebook.com/share.php")) {
                            try {
                                Map<String, String> params = Util.getQueryMap(url);
                                if (params.containsKey("u")) {
                                    String shareUrl = params.get("u");

                                    Intent intent = new Intent(getApplicationContext(),
                                            SocialConnectWithFacebookActivity.class);
                                    intent.putExtra("MODE", SocialConnectWithFacebookActivity.Mode.SHARE);
                                    intent.putExtra("URL", shareUrl);
                                    startActivity(intent);
                                    return true;
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                        if (url.contains("line://")) {
                            try {
                                String convertedUrl = url.replaceFirst("line://", "http://line.naver.jp/");
                                intentToExternalBrowser(convertedUrl);
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Any address containing "tel:" goes to the dialer. If starting it throws,
                        // for example when no dialer exists, a toast is shown, and the link still
                        // counts as handled, so the web view never tries to load it.
                        if (url.contains("tel:")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                startActivity(intent);
                                handled = true;
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), R.string.not_found_phone_app, Toast.LENGTH_SHORT).show();
                                handled = true;
                            }
                        } else if ((url.equals("http://www.fashion.example/login/"))
                                || (url.equals("https://www.fashion.example/login/"))) {
                            // The exact login address opens the native registration screen instead
                            // of the web login.
                            Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                            startActivity(intent);
                            handled = true;
                        } else {
                            if (url.contains("chrome://")) {
                                try {
                                    String convertedUrl = url.replaceFirst("chrome://", "http://");
                                    intentToExternalBrowser(convertedUrl);
                                    return true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if ((url.equals("http://www.fashion.example/my/"))
                                    || (url.equals("https://www.fashion.example/my/"))) {
                                intentToHomeActivity();
                                handled = true;
                            } else if (intentToItemDetailFromUrl(url)) {
                                handled = true;
                            } else if (intentToSetsDetailFromUrl(url)) {
                                handled = true;
                            } else if (intentToBrandDetailFromUrl(url)) {
                                handled = true;
                            } else if (intentToEditorWithContest(url)) {
                                handled = true;
                            } else {

                                // Same literal "/?" quoting as in intentToEditorWithContest;
                                // ".../template/?contest_id=7" opens the template list with
                                // contest id "7".
                                String escaped = Pattern.quote("/?");

                                Pattern patternForTemplateContest = Pattern.compile(
                                        "http://www.fashion.example/template" + escaped + "contest_id=(.*)");
                                Matcher matcherForTemplateContest = patternForTemplateContest.matcher(url);
                                Pattern patternForTemplateContestHttps = Pattern.compile(
                                        "https://www.fashion.example/template" + escaped + "contest_id=(.*)");
                                Matcher matcherForTemplateContestHttps = patternForTemplateContestHttps.matcher(url);
                                if (matcherForTemplateContest.find() || matcherForTemplateContestHttps.find()) {
                                    Uri uri = Uri.parse(url);
                                    String contestId = uri.getQueryParameter("contest_id");

                                    Intent editorTemplateIntent = new Intent(getApplicationContext(),
                                            EditorContestTemplateListActivity.class);
                                    editorTemplateIntent.putExtra("CONTEST_ID", contestId);
                                    startActivity(editorTemplateIntent);
                                    handled = true;
                                } else {
                                    // Remaining Twitter or Facebook pages load inside the web
                                    // view, which also skips the user-detail and later checks for
                                    // them.
                                    if (url.contains("twitter") || url.contains("facebook")) {
                                        handled = false;
                                    } else {
                                        if (intentToUserDetailFromUrl(url)) {
                                            handled = true;
                                        } else if ((url.equals("http://www.fashion.example/purchase/"))
                                                || (url.equals("https://www.fashion.example/purchase/"))) {
                                            // The purchase page opens the subscription screen for
                                            // a result, with "webview" as the source.
                                            IabSubscriptionActivity.startForResult(WebViewActivity.this,
                                                    "webview", false);
                                            handled = true;
                                        } else if ((url.equals("http://www.fashion.example/sets/popular/"))
                                                || (url.equals("https://www.fashion.example/sets/popular/"))) {

                                            // Each fixed page below repeats the same pattern: log
                                            // a blog tap when coming from a page whose address
                                            // contains "tumblr", open the native screen, then mark
                                            // the link handled.
                                            if (currentUrl.contains("tumblr")) {
                                                HashMap<String, String> attr = new HashMap<>();
                                                attr.put("url", currentUrl);
                                                attr.put("content", "sets/popular");
                                                publishBlogContentTapEvent(attr);
                                            }

                                            SetsGridActivity.startFavorite(getApplicationContext());
                                            handled = true;
                                        } else if ((url.equals("http://www.fashion.example/sets/search/"))
                                                || (url.equals("https://www.fashion.example/sets/search/"))) {
                                            if (currentUrl.contains("tumblr")) {
                                                HashMap<String, String> attr = new HashMap<>();
                                                attr.put("url", currentUrl);
                                                attr.put("content", "search/sets");
                                                publishBlogContentTapEvent(attr);
                                            }

                                            Intent intent = new Intent(getApplicationContext(),
                                                    SetsSearchSuggestListActivity.class);
                                            startActivity(intent);
                                            handled = true;
                                        } else {
                                            try {
                                                // The keyword route returns directly on a match. A
                                                // decoding failure is only printed, and the address
                                                // then goes on to the exact-address checks below.
                                                if (intentToSetsKeyword(url)) {
                                                    return true;
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            if ((url.equals("http://www.fashion.example/brand/"))
                                                    || (url.equals("https://www.fashion.example/brand/"))) {
                                                if (currentUrl.contains("tumblr")) {
                                                    HashMap<String, String> attr = new HashMap<>();
                                                    attr.put("url", currentUrl);
                                                    attr.put("content", "search/brand");
                                                    publishBlogContentTapEvent(attr);
                                                }
                                                Intent intent = new Intent(getApplicationContext(),
                                                        BrandSearchActivity.class);
                                                startActivity(intent);
                                                handled = true;
                                            } else if ((url.equals("http://www.fashion.example/stylist/popular/"))
                                                    || (url.equals("https://www.fashion.example/stylist/popular/"))) {

                                                if (currentUrl.contains("tumblr")) {
                                                    HashMap<String, String> attr = new HashMap<>();
                                                    attr.put("url", currentUrl);
                                                    attr.put("content", "stylist/popular");
                                                    publishBlogContentTapEvent(attr);
                                                }

                                                startActivity(UserListActivity.createIntent(
                                                        iQONWebView.this.getContext(), UserListType.HOT_USER,
                                                        "webview"));

                                                handled = true;
                                            } else if ((url.equals("http://www.fashion.example/my/activity/item/"))
                                                    || (url.equals("https://www.fashion.example/my/activity/item/"))) {
                                                if (currentUrl.contains("tumblr")) {
                                                    HashMap<String, String> attr = new HashMap<>();
                                                    attr.put("url", currentUrl);
                                                    attr.put("content", "activity/item");
                                                    publishBlogContentTapEvent(attr);
                                                }
                                                ItemGridActivity.startUserLike(getApplicationContext(),
                                                        userSession.getUserId());
                                                handled = true;
                                            } else if ((url.equals("http://www.fashion.example/editor/top/"))
                                                    || (url.equals("https://www.fashion.example/editor/top/"))) {

                                                if (currentUrl.contains("tumblr")) {
                                                    HashMap<String, String> attr = new HashMap<>();
                                                    attr.put("url", currentUrl);
                                                    attr.put("content", "editor/top");
                                                    publishBlogContentTapEvent(attr);
                                                }

                                                Intent intent = new Intent(getApplicationContext(),
                                                        EditorTopActivity.class);
                                                intent.putExtra("FROM", "webview");
                                                intent.putExtra("IS_LANDSCAPE", Util.isLandscape(getApplicationContext()));
                                                startActivity(intent);
                                                handled = true;
                                            } else if ((url.equals("http://www.fashion.example/contest/"))
                                                    || (url.equals("https://www.fashion.example/contest/"))) {

                                                if (currentUrl.contains("tumblr")) {
                                                    HashMap<String, String> attr = new HashMap<>();
                                                    attr.put("url", currentUrl);
                                                    attr.put("content", "contest");
                                                    publishBlogContentTapEvent(attr);
                                                }

                                                // The contest list opens in a new web view screen
                                                // through Util, not in this one.
                                                Util.intentToWebViewActivity(getApplicationContext(),
                                                        Contest.getContestListWebUrl());
                                                handled = true;
                                            } else {
                                                // Nothing matched, so the page loads in the current
                                                // web view.
                                                handled = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return handled;
                }
            };
            // Replaces the previous client, which is why routing stays current after each loadUrl.
            setWebViewClient(webViewClient);
        }
    }

    /**
     * Refreshes the session key off the main thread, then re-syncs cookies and reloads the last
     * requested address on the main thread.
     */
    public class CookieRefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A failed refresh is only printed; onPostExecute still re-syncs cookies and
                // reloads.
                userSession.refreshSessionKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Reads the web view's last requested address rather than the current page, so a
                // login page reached by a link reloads the address given to loadUrl.
                String reloadUrl = webview.loadUrlString;
                // Cookies must be re-synced before the load so the reload carries the refreshed
                // session.
                userSession.syncCookieManager(reloadUrl);
                // Cookieを再設定したあとにWebViewに読み込む
                webview.loadUrl(reloadUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
