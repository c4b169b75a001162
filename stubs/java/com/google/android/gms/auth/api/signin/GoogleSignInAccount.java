// Stand-in for Google Play services sign-in (com.google.android.gms.auth, common): a sign-in service that can't run here.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * A signed-in account.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(final String id, final String displayName, final String email, final Uri photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return this.id;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getEmail() {
        return this.email;
    }

    public Uri getPhotoUrl() {
        return this.photoUrl;
    }
}
