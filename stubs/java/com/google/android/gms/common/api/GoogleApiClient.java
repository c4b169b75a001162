// Stand-in for Google Play services sign-in (com.google.android.gms.auth, common): a sign-in service that can't run here.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * A connection to Play services; the stand-in's is always there.
 */
public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        public Builder(final Context context) {
        }

        public Builder enableAutoManage(final FragmentActivity activity, final OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(final Api<O> api, final O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
