// Stand-in for the Facebook SDK 4.x (com.facebook): a sign-in and share service that can't run here.
package com.facebook;

import android.os.Bundle;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.StandIn;

/**
 * A Graph API request. The stand-in answers /me from the account of stubs/signin.properties:
 * the fields asked for in the "fields" parameter (default id,name) among id, name and email.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(final AccessToken accessToken, final GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(final AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(final Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The callback hears on the main thread, with a null object when the token's user is not the
     * named account.
     */
    public void executeAsync() {
        final JSONObject me = me();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                GraphRequest.this.callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        final Properties account = StandIn.signInAccount();
        if (account == null || !account.getProperty("id").equals(this.accessToken.getUserId())) {
            return null;
        }
        final JSONObject me = new JSONObject();
        try {
            for (final String field : this.parameters.getString("fields", "id,name").split(",")) {
                if (account.getProperty(field.trim()) != null) {
                    me.put(field.trim(), account.getProperty(field.trim()));
                }
            }
        } catch (final JSONException e) {
            return null;
        }
        return me;
    }
}
