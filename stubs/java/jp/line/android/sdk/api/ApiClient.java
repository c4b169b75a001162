// Stand-in for the LINE SDK 3.x (jp.line.android.sdk): a sign-in service that can't run here.
package jp.line.android.sdk.api;

import java.util.Properties;

import jp.line.android.sdk.model.Profile;

import stubs.StandIn;

/**
 * Answers from the account of stubs/signin.properties.
 */
public class ApiClient {

    /**
     * The listener hears on the main thread; the request fails when no account is named.
     */
    public ApiRequestFuture<Profile> getMyProfile(final ApiRequestFutureListener<Profile> listener) {
        final Properties account = StandIn.signInAccount();
        final ApiRequestFuture<Profile> future = new ApiRequestFuture<>(account == null ? null
                : new Profile(account.getProperty("id"), account.getProperty("name"), account.getProperty("picture_url", "")));
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.requestComplete(future);
            }
        });
        return future;
    }
}
