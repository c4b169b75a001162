/*
 * Robolectric tests that start the messaging service with an intent carrying a push's extras and
 * inspect what reaches the NotificationManager shadow. receive() polls the main looper until a
 * notification exists, because the picture is fetched from StubServer before the notification is
 * built. Whether that fetch succeeds decides between the big-picture style and the big-text style.
 * The token test starts the instance-ID service and polls the user's server record until it holds
 * the same token as the local instance.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.daldalor.iqon.commons.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push plumbing: a push shows a notification, with its picture when the picture can be had and its
 * text in full otherwise, whose tap opens NotificationDispatchActivity with the push's key and
 * value; a new push token is registered for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class IQonFirebaseMessagingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Both the picture URLs and the user record are served by this server.
        StubServer.start();
    }

    /** Delivers a push as the system does and returns the notification it leads to. */
    private Notification receive(final String image) throws Exception {
        // The push fields go in as plain string extras: message, key, value and image.
        final Intent push = new Intent(this.context, IQonFirebaseMessagingService.class)
                .putExtra("message", "お気に入りのショップからお知らせがあります")
                .putExtra("key", "sdp")
                .putExtra("value", "3")
                .putExtra("image", image);
        // The service is created and started with flags 0 and start id 1, as a delivered command
        // would be.
        Robolectric.buildService(IQonFirebaseMessagingService.class, push).create().startCommand(0, 1);
        final NotificationManager notifications = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously after the picture attempt, so the test waits
        // for it to appear.
        MainLooper.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // Only the first posted notification is returned; each test here delivers a single push.
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void aPushShowsItsPictureAndItsTapOpensTheDispatcherWithItsKey() throws Exception {
        final Notification notification = receive("http://img.example/push/shop3.png");
        // EXTRA_TEMPLATE holds the style's class name, so this string shows which style the
        // service chose.
        assertEquals("android.app.Notification$BigPictureStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("お気に入りのショップからお知らせがあります", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(this.context.getString(R.string.iqon_notification_channel_id), notification.getChannelId());

        // getSavedIntent reads the intent wrapped in the PendingIntent without firing it.
        final Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationDispatchActivity.class.getName(), tap.getComponent().getClassName());
        // The push's key and value reach the dispatcher renamed as push_key and push_value.
        assertEquals("sdp", tap.getStringExtra("push_key"));
        assertEquals("3", tap.getStringExtra("push_value"));
    }

    @Test
    public void aPushWhosePictureCannotBeHadShowsItsTextInFull() throws Exception {
        // StubServer cannot serve this URL, so the picture fetch fails and the service falls back
        // to showing the full text.
        final Notification notification = receive("http://img.example/push/missing");
        assertEquals("android.app.Notification$BigTextStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("お気に入りのショップからお知らせがあります", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void aNewTokenIsRegisteredForTheSignedInUser() throws Exception {
        final UserSession user = Users.signUp(this.context);
        // Starting the instance-ID service runs its token handling for the user signed up just
        // above.
        Robolectric.buildService(IQonFirebaseInstanceIDService.class).create().startCommand(0, 1);

        // The poll ends only when the server's android_push_device_id for this user equals the
        // instance's current token.
        MainLooper.runUntil(() -> FirebaseInstanceId.getInstance().getToken().equals(
                Users.user(user.getUserId()).optString("android_push_device_id")));
    }
}
