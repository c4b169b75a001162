// Stand-in for the Facebook SDK 4.x (com.facebook): a sign-in and share service that can't run here.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

import stubs.StandIn;

/**
 * Shares a link: the share ends on the main thread through the callback registered with the
 * CallbackManager, with a new post id, or with an error when the content has no link.
 */
public class ShareDialog {

    private static final int SHARE_REQUEST_CODE = 0xFB02;
    private static final String EXTRA_POST_ID = "post_id";

    private CallbackManager callbackManager;

    public ShareDialog(final Activity activity) {
    }

    public void registerCallback(final CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(final int resultCode, final Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data == null) {
                    callback.onError(new FacebookException("The content has no link to share"));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                }
            }
        });
    }

    public void show(final ShareLinkContent content) {
        final Intent data;
        if (content.getContentUrl() != null) {
            Log.i("ShareDialog", "shared " + content.getContentUrl() + " " + content.getContentDescription());
            data = new Intent().putExtra(EXTRA_POST_ID, UUID.randomUUID().toString());
        } else {
            data = null;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (ShareDialog.this.callbackManager != null) {
                    ShareDialog.this.callbackManager.onActivityResult(SHARE_REQUEST_CODE, Activity.RESULT_OK, data);
                }
            }
        });
    }
}
