package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A web link the app is opened with (StartActivity's VIEW intent): a set's or an ask's link opens it,
 * also for a guest, who is offered registration when asking to like the set, is not offered the
 * asker's deletion, and is sent to registration when the set can't be shown; a user's page opens
 * the user's screen for a user and registration for a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlIntentDispatcherTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Opens the app with the link and returns the screen it asks for. */
    private Intent open(final String link) throws InterruptedException {
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        MainLooper.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aGuestOpensASetsLinkAndIsOfferedRegistrationToLikeIt() throws Exception {
        final Intent link = open("http://www.fashion.example/sets/121/");
        assertEquals(SetsDetailActivity.class.getName(), link.getComponent().getClassName());
        final SetsDetailActivity set = Robolectric.buildActivity(SetsDetailActivity.class, link).setup().get();
        MainLooper.runUntil(() -> Start.texts(set.getWindow().getDecorView()).contains("ボーダーで爽やかに"));

        set.findViewById(R.id.like_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(set.getSupportFragmentManager().findFragmentByTag("dialog_guest_user"));
    }

    @Test
    public void aGuestOpensAnAsksLinkWithoutTheAskersDeleteMenu() throws Exception {
        final AskDetailActivity ask = Robolectric.buildActivity(AskDetailActivity.class, open("http://www.fashion.example/ask/1/")).setup().get();
        MainLooper.runUntil(() -> Start.texts(ask.getWindow().getDecorView()).contains("白Tに合わせるスカートを教えてください"));
        assertFalse(Start.texts(ask.getWindow().getDecorView()).contains(ask.getString(R.string.delete)));
    }

    @Test
    public void aLinkToASetThatCannotBeShownSendsAGuestToRegistration() throws Exception {
        final SetsDetailActivity set = Robolectric.buildActivity(SetsDetailActivity.class,
                open("http://www.fashion.example/sets/99999/")).setup().get();
        MainLooper.runUntil(set::isFinishing);
        assertEquals(RegisterActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUsersPageOpensTheUserForAUserAndRegistrationForAGuest() throws Exception {
        assertEquals(RegisterActivity.class.getName(), open("http://www.fashion.example/user/7/").getComponent().getClassName());

        Users.signUp(this.context);
        final Intent user = open("http://www.fashion.example/user/7/");
        assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("7", user.getStringExtra("USER_ID"));
    }
}
