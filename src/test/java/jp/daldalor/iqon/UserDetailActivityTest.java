/*
 * Exercises the profile screen against the server that StubServer starts, after signing a user in
 * through Users. Profiles are opened the way the app opens them: IntentController is called on a
 * bare FragmentActivity, and UserDetailActivity is built from the intent that activity started, so
 * the extras are the ones the app itself writes. Follow state is checked on the server through a
 * direct ApiRequest, not on the screen. Two tests steer AsyncTask's executors to control when
 * background work runs or ends.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import jp.daldalor.iqon.adapters.UserListAdapter;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.models.v2.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A user's profile opened from a user icon: what the stand-in server holds of the user, the lists
 * and links it leads to, and following or unfollowing the user there and from a list of users.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Builds the profile from the intent IntentController starts, with the 'ask_detail' argument
     * passed through as given. It returns once the loading view is GONE, so callers see the first
     * load finished.
     */
    private UserDetailActivity open(final String userId) throws Exception {
        final FragmentActivity icon = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new IntentController(icon).intentToUserDetail(userId, "ask_detail");
        final UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class,
                shadowOf(icon).getNextStartedActivity()).setup().get();
        MainLooper.runUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        return activity;
    }

    /** Whether the server has the follower following the user. */
    private static boolean follows(final String followerId, final String userId) {
        try {
            final ApiRequest request = new ApiRequest();
            request.setPath("/v2/user/" + userId);
            request.setParam("from_user_id", followerId);
            request.execute();
            // Asks the server for the user as seen from the follower. results[0].is_follow equal
            // to 1 means following, and any other value means not.
            return request.getJSONResponse().getJSONArray("results").getJSONObject(0).getInt("is_follow") == 1;
        } catch (Exception e) {
            // Any failure, whether network or JSON, becomes an AssertionError, so it fails the
            // test instead of being read as "not following".
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the click and then the main looper's queued tasks, so the handlers the click posts have
     * run before the caller looks at the outcome.
     */
    private static void click(final View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aProfileShowsTheServersDataAndLeadsToItsListsAndLinks() throws Exception {
        Users.signIn(this.context, "2", "taro");
        final UserDetailActivity activity = open("1");
        assertEquals("はなこ", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        // The created-collection and ask sections are awaited separately from the name, and both
        // must be visible before their thumbnails are counted.
        MainLooper.runUntil(() -> activity.findViewById(R.id.created_collection_layout).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.publish_ask_layout).getVisibility() == View.VISIBLE);
        assertTrue(((ViewGroup) activity.findViewById(R.id.created_collection_layout).findViewById(R.id.thumbnails_container)).getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.like_item_layout).getVisibility());

        // The Twitter icon is expected to open WebViewActivity on the mobile Twitter page of the
        // account name the server holds for user 1.
        click(activity.findViewById(R.id.twitter_icon));
        final Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), twitter.getComponent().getClassName());
        assertEquals("https://mobile.twitter.com/hanako_sato", twitter.getStringExtra("URL"));

        // The followers' count opens UserListActivity with the profile's own user id passed as the
        // "id" extra.
        click(activity.findViewById(R.id.follower_count_layout));
        final Intent followers = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals("1", followers.getStringExtra("id"));
    }

    @Test
    public void aProfileRestoredBeforeItsFirstLoadLoadsIt() throws Exception {
        Users.signIn(this.context, "2", "taro");
        final FragmentActivity icon = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new IntentController(icon).intentToUserDetail("1", "ask_detail");
        // a slow network: the first load waits behind this task until the screen is recreated
        final CountDownLatch network = new CountDownLatch(1);
        // The blocking task is queued before the activity exists, so it sits ahead of anything the
        // activity queues on the same serial executor, which runs one task at a time.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                network.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the executor's thread, and the task then just
                // ends.
                Thread.currentThread().interrupt();
            }
        });
        // recreate() destroys and rebuilds the activity while the held work is still waiting. For
        // the name to appear, the rebuilt instance must start a load of its own.
        final UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class,
                shadowOf(icon).getNextStartedActivity()).setup().recreate().get();
        // The latch is opened only after the recreate. If it were left closed, the loading view
        // would never reach GONE.
        network.countDown();
        MainLooper.runUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("はなこ", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void theProfilesButtonsFollowAndUnfollowOnTheServer() throws Exception {
        Users.signIn(this.context, "1", "hanako");
        final UserDetailActivity activity = open("20");
        click(activity.findViewById(R.id.follow_button));
        // The follow state is read from the server, so this passes only once the request has been
        // stored, not merely when the button changed.
        MainLooper.runUntil(() -> follows("1", "20"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unfollow_button).getVisibility());
        click(activity.findViewById(R.id.unfollow_button));
        MainLooper.runUntil(() -> !follows("1", "20"));
    }

    @Test
    public void aUserListsButtonFollowsAndUnfollowsOnTheServer() throws Exception {
        Users.signIn(this.context, "1", "hanako");
        final UserListActivity list = Robolectric.buildActivity(UserListActivity.class,
                UserListActivity.createIntent(this.context, UserListType.FOLLOWER, "7", "user")).setup().get();
        final RecyclerView users = list.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null until the first row is laid out, which can
        // only follow the list's load.
        MainLooper.runUntil(() -> users.findViewHolderForAdapterPosition(0) != null);
        final View button = users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.follow_image_button);
        // The id comes from the adapter's first object, so the test works with whichever user the
        // server lists first.
        final String userId = ((User) ((UserListAdapter) users.getAdapter()).getObjects().get(0)).getUserId();
        click(button);
        // the button takes a tap again once its request's task has ended, which the server may answer before
        MainLooper.runUntil(() -> follows("1", userId) && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        click(button);
        MainLooper.runUntil(() -> !follows("1", userId));
    }

    @Test
    public void aUserTheServerDoesNotKnowEndsInAnAlert() throws Exception {
        Users.signIn(this.context, "2", "taro");
        final FragmentActivity icon = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // 9999 is an id the server does not hold. The screen is expected to finish itself and
        // start AlertActivity instead of showing a profile.
        new IntentController(icon).intentToUserDetail("9999", "ask_detail");
        final UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class,
                shadowOf(icon).getNextStartedActivity()).setup().get();
        MainLooper.runUntil(activity::isFinishing);
        assertEquals(AlertActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
