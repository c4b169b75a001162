// Stand-in for Google Play services sign-in (com.google.android.gms.auth, common): a sign-in service that can't run here.
package com.google.android.gms.auth.api.signin;

/**
 * A sign-in's outcome: the account, or none when the sign-in was cancelled.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(final GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return this.account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return this.account;
    }
}
