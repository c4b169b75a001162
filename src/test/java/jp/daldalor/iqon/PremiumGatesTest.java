package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The premium gates as the server's premium check answers them: a user who is not premium is
 * offered premium in the settings; for a user who has bought it the settings entry goes (the
 * collection dialog's gate is in CollectionSelectDialogFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumGatesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The settings once the premium check has answered, as the drawer opens them. */
    private UserPreferenceActivity settings() throws Exception {
        final UserPreferenceActivity settings = Robolectric.buildActivity(UserPreferenceActivity.class,
                new Intent(this.context, UserPreferenceActivity.class)).setup().get();
        final View loaded = settings.findViewById(R.id.index_layout);
        MainLooper.runUntil(() -> loaded.getVisibility() == View.VISIBLE);
        return settings;
    }

    @Test
    public void aUserWhoIsNotPremiumIsOfferedPremiumInTheSettings() throws Exception {
        Users.signUp(this.context);
        final UserPreferenceActivity settings = settings();
        final View premium = settings.findViewById(R.id.modify_iqon_premium_layout);
        assertEquals(View.VISIBLE, premium.getVisibility());

        premium.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserPreferencePremiumActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWhoBoughtPremiumIsNotOfferedItInTheSettings() throws Exception {
        Users.buyPremium(Users.signUp(this.context));
        final View premium = settings().findViewById(R.id.modify_iqon_premium_layout);
        assertEquals(View.GONE, premium.getVisibility());
    }
}
