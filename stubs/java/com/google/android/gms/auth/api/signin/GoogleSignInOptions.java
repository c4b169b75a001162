// Stand-in for Google Play services sign-in (com.google.android.gms.auth, common): a sign-in service that can't run here.
package com.google.android.gms.auth.api.signin;

/**
 * What a sign-in asks for; the stand-in's account always comes with its e-mail address.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(final GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
