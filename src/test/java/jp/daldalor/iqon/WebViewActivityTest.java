/*
 * Checks the in-app browser when it is opened the way a clipping opens it. The signed-in user's
 * session cookie is set for the page before it loads, and the page's WebViewClient decides which
 * links become app screens and which stay in the browser. When a login page finishes loading, the
 * session is renewed and the page's cookie is replaced by the new one. A guest page keeps the
 * cookies it already has.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The in-app browser as a clipping opens it: the page is loaded with the user's session cookie,
 * links to the app's own pages open their screens (the purchase page the purchase screen, a
 * phone number the dialer), other links stay in the browser, and a login page renews the
 * session the page gets.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The server is started once, since the login-page renewal calls it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void thePageGetsTheSessionAndAppLinksOpenTheirScreens() throws Exception {
        // Signing in user 1 saves the session-of-hanako session that the page's cookie must carry.
        final UserSession hanako = Users.signIn(this.context, "1", "hanako");
        final String page = "http://www.fashion.example/clipping/1/";
        // A bare FragmentActivity plays the calling screen, so the intent that Util builds can be
        // read from its started queue.
        final Activity clipping = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Util.intentToWebViewActivity(clipping, page);
        final WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(clipping).getNextStartedActivity()).setup().get();
        // The WebView is child 1 of the container, and the URL it last loaded must be the clipping
        // page.
        final WebView webView = (WebView) ((ViewGroup) browser.findViewById(R.id.webview_container)).getChildAt(1);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals("iqon_session=session-of-hanako", CookieManager.getInstance().getCookie(page));

        final WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client's callbacks are called directly, since no real page loads in the test.
        client.onPageStarted(webView, page, null);
        client.onPageFinished(webView, page);
        // true means the app took the link: a set URL opens the set screen with its id.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.fashion.example/sets/101/"));
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(SetsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("ID"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.fashion.example/brand/zelva/1/"));
        next = shadowOf(browser).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("ID"));
        // A user URL opens a screen whose USER_ID extra carries the number from the path.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.fashion.example/user/2"));
        assertEquals("2", shadowOf(browser).getNextStartedActivity().getStringExtra("USER_ID"));
        // A tel: link becomes an ACTION_DIAL intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0300000001"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(browser).getNextStartedActivity().getAction());
        // false leaves a page that maps to no screen to load in the browser.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://www.fashion.example/special/summer/"));

        // The purchase page is started for a result with the purchase screen's request code.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.fashion.example/purchase/"));
        final ShadowActivity.IntentForResult purchase = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(IabSubscriptionActivity.class.getName(), purchase.intent.getComponent().getClassName());
        assertEquals(IabSubscriptionActivity.REQUEST_CODE, purchase.requestCode);

        // a login page that finished renews the session, and the page gets the new one
        client.onPageFinished(webView, "http://www.fashion.example/login/");
        // The renewal is asynchronous, so the looper is run until the cookie differs from the old
        // session.
        MainLooper.runUntil(() -> !"iqon_session=session-of-hanako".equals(CookieManager.getInstance().getCookie(page)));
        // The page's new cookie must equal the session cookie that is now saved in UserSession.
        assertEquals(new UserSession(this.context).getSessionCookie(), CookieManager.getInstance().getCookie(page));
    }

    @Test
    public void aGuestsPageKeepsItsCookies() throws Exception {
        // No user is signed in here, so opening the browser must leave the page's existing cookie
        // as it is.
        final String page = "http://www.fashion.example/special/summer/";
        CookieManager.getInstance().setCookie(page, "visited=1");
        Robolectric.buildActivity(WebViewActivity.class,
                new Intent(this.context, WebViewActivity.class).putExtra("URL", page)).setup();
        assertEquals("visited=1", CookieManager.getInstance().getCookie(page));
    }
}
