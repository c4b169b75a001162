// Stand-in for the Twitter SDK (com.twitter.sdk.android, Fabric 1.x): a sign-in and share service that can't run here.
package com.twitter.sdk.android.core.models;

/**
 * A user's profile.
 */
public class User {

    private final long id;
    public final String name;
    public final String screenName;
    public final String profileImageUrl;

    public User(final long id, final String name, final String screenName, final String profileImageUrl) {
        this.id = id;
        this.name = name;
        this.screenName = screenName;
        this.profileImageUrl = profileImageUrl;
    }

    public long getId() {
        return this.id;
    }
}
