// Stand-in for the Facebook SDK 4.x (com.facebook): a sign-in and share service that can't run here.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Properties;

import stubs.StandIn;

/**
 * Signs in the account of stubs/signin.properties: the sign-in ends on the main thread through the
 * callback registered with the CallbackManager, with success, or cancel when no account is named.
 */
public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xFB01;
    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(final CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(final int resultCode, final Intent data) {
                final Properties account = StandIn.signInAccount();
                if (resultCode == Activity.RESULT_OK && account != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(account.getProperty("id"))));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(final Activity activity, final Collection<String> permissions) {
        final int resultCode = StandIn.signInAccount() != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (LoginManager.this.callbackManager != null) {
                    LoginManager.this.callbackManager.onActivityResult(LOGIN_REQUEST_CODE, resultCode, null);
                }
            }
        });
    }

    public void logOut() {
        Log.i("LoginManager", "logged out");
    }
}
