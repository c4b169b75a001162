// Stand-in for Firebase Cloud Messaging (com.google.firebase): the client side of a push service that can't run here.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The push token of this app install: a random one, kept for the process.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return this.token;
    }
}
