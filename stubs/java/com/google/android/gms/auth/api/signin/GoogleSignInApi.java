// Stand-in for Google Play services sign-in (com.google.android.gms.auth, common): a sign-in service that can't run here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Properties;

import stubs.StandIn;

/**
 * Signs in the account of stubs/signin.properties; with no account named, every sign-in is
 * cancelled. Silent sign-in is done at once.
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(final GoogleApiClient client) {
        return new OptionalPendingResult<>(signIn());
    }

    public Intent getSignInIntent(final GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(final Intent data) {
        return signIn();
    }

    public PendingResult<Status> revokeAccess(final GoogleApiClient client) {
        return new PendingResult<>(new Status());
    }

    private static GoogleSignInResult signIn() {
        final Properties account = StandIn.signInAccount();
        if (account == null) {
            return new GoogleSignInResult(null);
        }
        final String photoUrl = account.getProperty("picture_url", "");
        return new GoogleSignInResult(new GoogleSignInAccount(account.getProperty("id"), account.getProperty("name"),
                account.getProperty("email"), photoUrl.isEmpty() ? null : Uri.parse(photoUrl)));
    }
}
