/*
 * Checks the premium settings screen's restore path. The restore button starts the purchase screen
 * for a result, with the purchase request code and a restore flag set. A cancelled answer leaves
 * the screen open, and an OK answer finishes it.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Premium in the settings: restore opens the purchase screen in restore mode, and the screen
 * stays until the purchase screen answers that it went through.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPreferencePremiumActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void restoreOpensThePurchaseScreenInRestoreModeAndClosesOnceItWentThrough() {
        // The screen is built from an explicit intent and needs no server, so the class starts
        // none.
        final UserPreferencePremiumActivity premium = Robolectric.buildActivity(UserPreferencePremiumActivity.class,
                new Intent(this.context, UserPreferencePremiumActivity.class)).setup().get();

        premium.findViewById(R.id.restore_premium_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started-for-result record carries both the intent and the request code, so the test
        // can check the screen, the code and the restore extra.
        final ShadowActivity.IntentForResult iab = shadowOf(premium).getNextStartedActivityForResult();
        assertEquals(IabSubscriptionActivity.class.getName(), iab.intent.getComponent().getClassName());
        assertEquals(IabSubscriptionActivity.REQUEST_CODE, iab.requestCode);
        assertTrue(iab.intent.getBooleanExtra("restore", false));

        // The same intent is replayed as the result: RESULT_CANCELED must keep the screen, and
        // RESULT_OK must finish it.
        shadowOf(premium).receiveResult(iab.intent, Activity.RESULT_CANCELED, null);
        assertFalse(premium.isFinishing());
        shadowOf(premium).receiveResult(iab.intent, Activity.RESULT_OK, null);
        assertTrue(premium.isFinishing());
    }
}
