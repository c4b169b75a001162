// Stand-in for Firebase Cloud Messaging (com.google.firebase): the client side of a push service that can't run here.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message and its data payload.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(final Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return this.data;
    }
}
