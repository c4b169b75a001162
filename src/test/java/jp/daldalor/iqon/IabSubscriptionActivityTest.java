/*
 * Robolectric tests that open IabSubscriptionActivity through its own startForResult and let it
 * work through PlayBilling's service. AsyncTasks are routed to a paused executor, so background
 * work runs only when a test calls runAll. Before each test a user logs in to StubServer over
 * HTTPS, and the session is kept in UserSession; the purchase path uses it to register with the
 * server, and the test uses its cookie to check the result. One test swaps in its own billing
 * service, and @After puts back the one captured when the instance was built.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PlayBilling;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying and restoring the premium subscription (IabSubscriptionActivity, opened as its callers
 * open it) through the billing helper and the billing stand-in, which answers unpaid. R.raw.iqon_lk
 * is empty, so every start first tells the user the purchase can't be prepared.
 */
@RunWith(RobolectricTestRunner.class)
public class IabSubscriptionActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * AsyncTasks queue here instead of running; runAll drains them on the test thread, so the test
     * decides when server registration happens.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * This is captured at construction, before any test replaces the service, so it can be
     * restored afterwards.
     */
    private final InAppBillingService standIn = PlayBilling.connect();
    private UserSession session;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // This must come before any activity is created, or its tasks would go to the default
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(this.background);
        final ApiRequest login = new ApiRequest("www.shop.example");
        login.setSchema("https");
        login.setPath("api/v2/login");
        login.setParam("email", "hanako@mail.example");
        login.setParam("password", "hanako-pass");
        login.executePost();
        // The session is filled from the login's "user" object; its cookie later authenticates the
        // premium check.
        this.session = new UserSession(this.context);
        this.session.setUserDataWithApiResponse(login.getJSONResponse().getJSONObject("user"));
    }

    @After
    public void putTheStandInBack() {
        // This runs after every test, including failed ones, so a swapped billing service never
        // carries into the next test.
        PlayBilling.setService(this.standIn);
    }

    @Test
    public void buyingEndsUnpaidAndTheUserIsToldSo() {
        // open() builds the screen, sets it up and idles the looper, so both alerts are already
        // queued when it returns.
        final IabSubscriptionActivity iab = open(false);

        // the latest alert first
        assertEquals(this.context.getString(R.string.iab_alert_type_purchase_failure),
                shadowOf(iab).getNextStartedActivity().getStringExtra("alert_body"));
        // The second read returns the earlier alert, the failure to prepare the key.
        assertEquals(this.context.getString(R.string.iab_alert_type_setup_key_failure),
                shadowOf(iab).getNextStartedActivity().getStringExtra("alert_body"));
        // The screen finishes without RESULT_OK, which tells the caller that nothing was bought.
        assertTrue(iab.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(iab).getResultCode());
    }

    @Test
    public void restoreWithNothingOwnedShowsNoPurchase() {
        final IabSubscriptionActivity iab = open(true);

        // When there is nothing to restore, the screen reports it in a toast and then finishes.
        assertEquals(this.context.getString(R.string.iab_restore_message_no_purchase), ShadowToast.getTextOfLatestToast());
        assertTrue(iab.isFinishing());
    }

    @Test
    public void aPaidPurchaseIsRegisteredWithTheServerAndReturnsOk() throws Exception {
        // the one way to be paid: a billing service among the tests that sells the subscription
        PlayBilling.setService(new InAppBillingService() {
            @Override
            public int isBillingSupported(final String packageName, final String itemType) {
                // Reporting billing as supported lets setup go past the support check.
                return RESULT_OK;
            }

            @Override
            public List<String> getPurchases(final String packageName, final String itemType) {
                // With no existing purchases, the screen goes on to buying.
                return Collections.emptyList();
            }

            @Override
            public Bundle getBuyIntent(final String packageName, final String sku, final String itemType, final String developerPayload) {
                final Bundle answer = new Bundle();
                // The buy intent carries the requested sku, so the test can check which product
                // was asked for.
                answer.putParcelable(BUY_INTENT, new Intent("buy").putExtra("sku", sku));
                return answer;
            }
        });
        final IabSubscriptionActivity iab = open(false);
        ShadowActivity.IntentForResult buy = shadowOf(iab).getNextStartedActivityForResult();
        // Activities started for other request codes are skipped until the one started with
        // request code 10001 is found.
        while (buy.requestCode != 10001) {
            buy = shadowOf(iab).getNextStartedActivityForResult();
        }
        assertEquals("iqon.premium.production.1", buy.intent.getStringExtra("sku"));

        // This plays the billing UI's answer: RESULT_OK, a response code of OK, and purchase data
        // whose productId matches the sku, along with a purchase token.
        shadowOf(iab).receiveResult(buy.intent, Activity.RESULT_OK, new Intent()
                .putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_OK)
                .putExtra(InAppBillingService.INAPP_PURCHASE_DATA,
                        "{\"productId\":\"iqon.premium.production.1\",\"purchaseToken\":\"token-of-hanako\"}"));
        // This runs the queued registration work; the looper idle then lets its main-thread
        // follow-up set the result.
        this.background.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(Activity.RESULT_OK, shadowOf(iab).getResultCode());
        // This asks the server directly, with the user's cookie, whether the user is premium;
        // premium_flag 1 shows that the registration reached it.
        final ApiRequest check = new ApiRequest("www.shop.example");
        check.setSchema("https");
        check.setPath("api/v2/user/1/premium/check/android/");
        check.setCookie(this.session.getSessionCookie());
        check.execute();
        assertEquals(1, check.getJSONResponse().getJSONArray("results").getJSONObject(0).getInt("premium_flag"));
    }

    /** Opens the screen with the intent its callers build (IabLpActivity buys, the premium settings also restore). */
    private IabSubscriptionActivity open(final boolean restore) {
        // A bare Activity as caller lets its shadow capture the intent that startForResult builds.
        final Activity caller = Robolectric.setupActivity(Activity.class);
        // The restore flag decides between the buying flow and the restore flow.
        IabSubscriptionActivity.startForResult(caller, "menu_iab_lp", restore);
        final Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        final IabSubscriptionActivity iab = Robolectric.buildActivity(IabSubscriptionActivity.class, intent).setup().get();
        // Idling runs the work posted during setup, so the alerts, toast or buy request exist
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return iab;
    }
}
