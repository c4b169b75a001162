/*
 * Tests walk the first-run flows through HomeActivity, StartActivity, the brand picker and the
 * e-mail screen. Each next screen is built with Robolectric from the intent its predecessor
 * queued. likeABrandAndGoOn is shared by three tests: it waits for the picker's tastes, likes one
 * brand, taps next and lets the completion delay pass. What reached the StubServer is checked
 * afterwards by reading the user's record through Users.user.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.NotificationIntentDispatcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * First-run onboarding: Home opened by a sign-up shows the walkthrough and the favourite-brand
 * picker, whose likes reach the stand-in server; an existing user without brands or e-mail is
 * asked for both on the first launch of the version, and a like-brand push asks a user without
 * brands for them.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * The full setup runs here, so Home's starts from create and resume are already queued when
     * the test reads them.
     */
    private static HomeActivity home(final Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Likes the first brand of the first taste, then taps next; returns once the picker closes. */
    private static void likeABrandAndGoOn(final UobBrandSelectActivity select) throws Exception {
        // The wait needs more than two children before child 1 is used, so the first taste card is
        // in place when its brand list is read.
        MainLooper.runUntil(() -> select.tastes.getChildCount() > 2);
        final ViewGroup brands = select.tastes.getChildAt(1).findViewById(R.id.brand_list);
        brands.getChildAt(0).performClick();
        // Waits for the next button to show after the like before tapping it, since a click on a
        // hidden view would not reach the picker's step.
        MainLooper.runUntil(() -> select.nextButton.getVisibility() == View.VISIBLE);
        select.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The completion message is formatted with "1", for the single brand just liked.
        assertEquals(select.getString(R.string.uob_brand_select_completed_message, "1"), select.completedMessage.getText().toString());
        // Moves the main looper's clock on two seconds so the picker's delayed close runs; without
        // it isFinishing would still be false.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(select.isFinishing());
    }

    @Test
    public void homeFromSignUpShowsTheWalkthroughAndTheBrandPicker() throws Exception {
        final UserSession user = Users.signUp(this.context);
        // The REGISTER value of FROM is what marks Home as reached from a sign-up.
        final HomeActivity home = home(new Intent(this.context, HomeActivity.class).putExtra("FROM", "REGISTER"));
        // the picker is started last, over the walkthrough
        final Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(UobBrandSelectActivity.class.getName(), picker.getComponent().getClassName());
        // The second read gives the walkthrough, which was started before the picker.
        assertEquals(WalkthroughActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        final UobBrandSelectActivity select = Robolectric.buildActivity(UobBrandSelectActivity.class, picker).setup().get();
        likeABrandAndGoOn(select);
        // a taste card is as wide as its cover, which spans the list, so a brand name keeps to one line
        final View card = select.tastes.getChildAt(1);
        // Widths are compared after setup has laid the views out; a card narrower than the list
        // fails here.
        assertTrue(card.getWidth() >= select.tastes.getWidth());
        assertEquals(1, ((TextView) card.findViewById(R.id.brand_name)).getLineCount());
        // After the one like, the user's brand field on the server reads "2".
        assertEquals("2", Users.user(user.getUserId()).getString("brand"));
        // No further screen: after a sign-up, the picker does not go on to the e-mail step, unlike
        // the existing-user test below.
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void theBrandPickerListsTheTastesOnATurkishPhone() throws Exception {
        // The default locale is saved and then restored in finally, because Locale.setDefault
        // changes it for the whole JVM and the change would leak into later tests.
        final Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Users.signUp(this.context);
            // Built without an intent, the picker runs in its default mode; the test passes if the
            // shared helper completes under tr-TR.
            likeABrandAndGoOn(Robolectric.buildActivity(UobBrandSelectActivity.class).setup().get());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void anExistingUserIsAskedForBrandsThenAnAddressOnTheFirstLaunch() throws Exception {
        Users.signInWithoutEmail(this.context, "25");
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity finishes only after its own checks, so the test waits for that before
        // taking the Home intent it queued; Home's start of the picker is then awaited the same
        // way.
        MainLooper.runUntil(start::isFinishing);
        final HomeActivity home = home(shadowOf(start).getNextStartedActivity());
        MainLooper.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        final UobBrandSelectActivity select = Robolectric.buildActivity(UobBrandSelectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        likeABrandAndGoOn(select);
        // For an existing user, finishing the picker queues the e-mail screen, unlike the sign-up
        // case above.
        final UobRegisterEmailActivity register = Robolectric.buildActivity(UobRegisterEmailActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        register.emailForm.setText("user25@mail.example");
        register.enabledRegisterButton.performClick();
        // The finish image shows once registration has gone through; the address is then read back
        // from user 25's record.
        MainLooper.runUntil(() -> register.finishImage.getVisibility() == View.VISIBLE);
        assertEquals("user25@mail.example", Users.user("25").getString("email"));
    }

    @Test
    public void aLikeBrandPushAsksAUserWithoutBrandsForThem() throws Exception {
        Users.signUp(this.context);
        // Home is built from the first intent the dispatcher builds for key hlb with no value.
        final HomeActivity home = home(new NotificationIntentDispatcher(this.context, "hlb", null).getPendingIntents()[0]);
        MainLooper.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        final Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(UobBrandSelectActivity.class.getName(), picker.getComponent().getClassName());
        // The extra marks the picker as opened for an existing user; false as the default makes a
        // missing extra fail.
        assertTrue(picker.getBooleanExtra(UobBrandSelectActivity.KEY_TARGET_EXISTING_USER, false));
    }

    @Test
    public void anAddressTakenShowsTheServersMessageUnderTheField() throws Exception {
        Users.signUp(this.context);
        final UobRegisterEmailActivity register = Robolectric.buildActivity(UobRegisterEmailActivity.class).setup().get();
        // This address is already taken on the server, so registration answers with an error
        // instead of success.
        register.emailForm.setText("hanako@mail.example");
        register.enabledRegisterButton.performClick();
        // Waits for non-empty error text, because an empty CharSequence would pass a null check
        // alone.
        MainLooper.runUntil(() -> register.emailFormLayout.getError() != null && register.emailFormLayout.getError().length() > 0);

        assertEquals("このメールアドレスは既に登録されています", register.emailFormLayout.getError().toString());
        // The screen stays open after the error, so the address can be corrected.
        assertFalse(register.isFinishing());
    }
}
