/*
 * Turns each incoming data message into a system notification. It reads message, key, value and
 * image from the payload and builds an Intent to NotificationDispatchActivity carrying key and
 * value. It uses a big-picture style when the image URL loads and a big-text style otherwise, then
 * posts on the channel the application creates at startup. Any exception drops the notification
 * after its stack trace is printed.
 */
package jp.daldalor.iqon;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.daldalor.iqon.libs.ImageViewUpdater;

public class IQonFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            try {
                final Map<String, String> data = remoteMessage.getData();
                final String message = data.get("message");
                final String pushKey = data.get("key");
                final String pushValue = data.get("value");
                final String image = data.get("image");

                // The key's hash is both the notification ID and the PendingIntent request code,
                // so two pushes with the same key share one notification and, via
                // FLAG_UPDATE_CURRENT, the newer extras replace the older ones; a null key throws
                // here, is caught, and leaves id at 0.
                int id = 0;
                try {
                    id = Math.abs(pushKey.hashCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Intent intent = NotificationDispatchActivity.createIntent(getApplicationContext(),
                        pushKey, pushValue);
                final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                        id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Style style = null;
                // The bitmap is fetched synchronously, since this callback runs off the main
                // thread; an empty URL and a failed download both fall back to plain big text.
                if (!TextUtils.isEmpty(image)) {
                    final Bitmap bitmap = ImageViewUpdater.getBitmapFromURL(getApplicationContext(), image);
                    if (bitmap != null) {
                        style = new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .setBigContentTitle(getString(R.string.notification_title))
                                .setSummaryText(message);
                    } else {
                        style = new NotificationCompat.BigTextStyle().bigText(message);
                    }
                } else {
                    style = new NotificationCompat.BigTextStyle().bigText(message);
                }

                final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                // The channel ID must match the one created in IQonApplication; on API 26 and
                // above the channel's importance, not setPriority, decides how the notification is
                // shown.
                final Notification notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.iqon_notification_channel_id))
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setContentTitle(getString(R.string.notification_title))
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setPriority(Integer.MAX_VALUE)
                        .setAutoCancel(true)
                        .setStyle(style)
                        .build();
                notificationManager.notify(id, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
