// Stand-in for Firebase Cloud Messaging (com.google.firebase): the client side of a push service that can't run here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Started by the system with a push message, whose data payload comes as the intent's string
 * extras; it calls onMessageReceived off the main thread.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(final RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final Map<String, String> data = new HashMap<>();
        final Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            for (final String key : extras.keySet()) {
                data.put(key, extras.getString(key));
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(new RemoteMessage(data));
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
