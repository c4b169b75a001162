// Stand-in for the Twitter SDK (com.twitter.sdk.android, Fabric 1.x): a sign-in and share service that can't run here.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.Properties;

import stubs.StandIn;

/**
 * Signs in the account of stubs/signin.properties. authorize opens the sign-in screen for result
 * (request code 140, action {@link #ACTION_AUTHORIZE}); when it returns RESULT_OK, onActivityResult
 * makes that account the active session and reports success. With no account named, authorize
 * reports cancel at once.
 */
public class TwitterAuthClient {

    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.core.identity.AUTHORIZE";
    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public void authorize(final Activity activity, final Callback<TwitterSession> callback) {
        if (StandIn.signInAccount() == null) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    callback.failure(new TwitterException("Authorization canceled"));
                }
            });
            return;
        }
        this.callback = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode != REQUEST_CODE || this.callback == null) {
            return;
        }
        final Callback<TwitterSession> callback = this.callback;
        this.callback = null;
        final Properties account = StandIn.signInAccount();
        if (resultCode == Activity.RESULT_OK && account != null) {
            final TwitterSession session = new TwitterSession(Long.parseLong(account.getProperty("id")));
            Twitter.getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorization canceled"));
        }
    }
}
