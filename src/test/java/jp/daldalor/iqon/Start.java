package jp.daldalor.iqon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start in its host (README "Start"), not a test: starts the stand-in web API before
 * the application is created (its movie-ad SDK fetches at once, as on a device whose network is up), then
 * launches StartActivity under Robolectric with the app's IQonApplication and manifest, starts each
 * screen the app starts, as the system would, and prints the screen it comes to rest on with its
 * visible texts. -Dlink=URL starts it from a VIEW link; -Dlogin=EMAIL:PASSWORD then logs in through
 * Register's login dialog and prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        final String link = System.getProperty("link");
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        final Activity screen = follow(null, intent);
        final String login = System.getProperty("login");
        if (login != null && screen instanceof RegisterActivity) {
            screen.findViewById(R.id.already_login_text).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final RegisterActivity.LoginDialogFragment dialog = (RegisterActivity.LoginDialogFragment)
                    ((RegisterActivity) screen).getSupportFragmentManager().findFragmentByTag("login");
            dialog.accountFormEditText.setText(login.substring(0, login.indexOf(':')));
            dialog.passwordFormEditText.setText(login.substring(login.indexOf(':') + 1));
            dialog.getDialog().findViewById(R.id.login_button).performClick();
            follow(screen, null);
        }
    }

    /**
     * Starts each screen asked for (the intent given, then those the screens start) until none is
     * asked for and the texts shown have not changed for 3 seconds; prints that screen.
     */
    private static Activity follow(Activity screen, Intent next) throws Exception {
        String shown = null;
        long settled = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < settled) {
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            final String now = String.join("\n  ", texts(screen.getWindow().getDecorView()));
            if (next != null || !now.equals(shown)) {
                shown = now;
                settled = System.currentTimeMillis() + 3000;
            }
        }
        System.out.println("\n=== " + screen.getClass().getSimpleName() + "\n  " + shown + "\n");
        return screen;
    }

    /** The texts of the views inside the view that show on the screen, in layout order. */
    static List<String> texts(final View view) {
        final List<String> texts = new ArrayList<String>();
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
