// Stand-in for the Facebook SDK 4.x (com.facebook): a sign-in and share service that can't run here.
package com.facebook;

/**
 * Grants access to the signed-in user's data.
 */
public class AccessToken {

    private final String userId;

    public AccessToken(final String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }
}
