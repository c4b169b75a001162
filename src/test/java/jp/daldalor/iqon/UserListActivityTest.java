/*
 * Opens UserListActivity through its createIntent factory for each list type and reads the ids of
 * the rows that are User objects from the adapter. The search test swaps in a keyword by building
 * SearchKeywordActivity from the intent the list asked for, delivers its result by hand, and then
 * clears it. The lists test sets up a following relation on the server with two fresh sign-ups, so
 * the expected id is known.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.adapters.UserListAdapter;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.models.v2.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Finding users from the search top (the most followed first, then by a keyword, and back) and
 * the user lists other screens open: followed users, likers of a set, an ask and an answer, and
 * users by id, as the stand-in server holds them (the followers' list is UserDetailActivityTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static UserListActivity open(final Intent intent) {
        // setup() takes the list through create, start and resume, so the screen is live when
        // returned.
        return Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
    }

    /**
     * Any row that is not a User is skipped, so the size counts users only.
     */
    private static List<String> userIds(final UserListActivity users) {
        final List<String> ids = new ArrayList<>();
        for (final Object row : ((UserListAdapter) ((RecyclerView) users.findViewById(R.id.recycler_view)).getAdapter()).getObjects()) {
            if (row instanceof User) {
                ids.add(((User) row).getUserId());
            }
        }
        return ids;
    }

    @Test
    public void hotUsersThenAKeywordThenHotUsersAgain() throws Exception {
        Users.signUp(this.context);
        final UserListActivity users = open(UserListActivity.createIntent(this.context, UserListType.HOT_USER, "search_top"));
        // The hot list must reach 20 users with user 2 on top, the server's order for this list.
        MainLooper.runUntil(() -> userIds(users).size() == 20);
        assertEquals("2", userIds(users).get(0));

        users.findViewById(R.id.form_mask).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult started = shadowOf(users).getNextStartedActivityForResult();
        final SearchKeywordActivity typed = Robolectric.buildActivity(SearchKeywordActivity.class, started.intent).setup().get();
        final EditText form = typed.findViewById(R.id.search_form);
        form.setText("stylist1");
        typed.onEditorAction(form, EditorInfo.IME_ACTION_DONE, null);
        shadowOf(users).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(typed).getResultIntent());
        // The keyword "stylist1" must leave exactly users 10 through 19 in this order, so no hot
        // user may remain.
        MainLooper.runUntil(() -> userIds(users).equals(Arrays.asList("10", "11", "12", "13", "14", "15", "16", "17", "18", "19")));

        users.findViewById(R.id.search_clear_image).performClick();
        // Clearing must bring back the hot list itself, checked by both its size of 20 and user 2
        // on top, not just any 20 users.
        MainLooper.runUntil(() -> userIds(users).size() == 20 && "2".equals(userIds(users).get(0)));
    }

    @Test
    public void eachListShowsItsUsersAndAnEmptyOneSaysSo() throws Exception {
        final UserSession follower = Users.signUp(this.context);
        final UserSession followed = Users.signUp(this.context);
        Users.follow(follower, followed.getUserId());
        // Each entry holds the list type, the id the list is about, and the expected user ids. The
        // following list expects the user just followed; the other two rely on fixed server data.
        final Object[][] lists = {
                {UserListType.FOLLOWING, follower.getUserId(), Arrays.asList(followed.getUserId())},
                {UserListType.SET_LIKE_USERS, "103", Arrays.asList("11")},
                {UserListType.ASK_FAVORITE_USERS, "2", Arrays.asList("8")},
        };
        for (final Object[] list : lists) {
            final UserListActivity users = open(UserListActivity.createIntent(this.context, (UserListType) list[0], (String) list[1], "user_detail"));
            // list is effectively final in the loop body, which lets the lambda read list[2].
            // Equals works against it because list[2] is an Arrays.asList.
            MainLooper.runUntil(() -> userIds(users).equals(list[2]));
        }
        // SPECIFIC_USERS takes an ArrayList of ids instead of one id, and the rows must come back
        // in the order given.
        final UserListActivity byIds = open(UserListActivity.createIntent(this.context, UserListType.SPECIFIC_USERS,
                new ArrayList<>(Arrays.asList("9", "10")), "feedback"));
        MainLooper.runUntil(() -> userIds(byIds).equals(Arrays.asList("9", "10")));

        // Ask 7 has no liking users on the server. A visible alert message with zero user rows is
        // how the empty list must look.
        final UserListActivity none = open(UserListActivity.createIntent(this.context, UserListType.ASK_LIKE_USERS, "7", "ask_detail"));
        MainLooper.runUntil(() -> none.findViewById(R.id.alert_message).getVisibility() == View.VISIBLE);
        assertEquals(0, userIds(none).size());
    }
}
