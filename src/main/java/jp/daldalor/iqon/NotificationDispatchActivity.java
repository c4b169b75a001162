/*
 * Handles the opening of a push notification without showing a screen of its own. It reads the
 * push key and value, asks NotificationIntentDispatcher for the intents to open, and records the
 * open. It then starts those intents and finishes. Along the way it loads ad frequency data for
 * the signed-in user, logs an error event when the key is empty, and starts UploadMetricsTask to
 * send a notification log entry in the background. The upload and the page-view logging each catch
 * their own exceptions, so a failure in either still lets the intents start.
 */
package jp.daldalor.iqon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;

import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.NotificationIntentDispatcher;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

public class NotificationDispatchActivity extends Activity {

    private static final String PUSH_KEY = "push_key";
    private static final String PUSH_VALUE = "push_value";

    private UserSession userSession;

    public static Intent createIntent(@NonNull Context context, @NonNull String pushKey, @Nullable String pushValue) {
        Intent intent = new Intent(context, NotificationDispatchActivity.class);
        intent.putExtra(PUSH_KEY, pushKey);
        intent.putExtra(PUSH_VALUE, pushValue);
        // NEW_TASK lets callers pass a context that is not an activity. CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance of this activity and clears whatever sits above it, instead
        // of adding a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String pushKey = getIntent().getStringExtra(PUSH_KEY);
        final String pushValue = getIntent().getStringExtra(PUSH_VALUE);

        userSession = new UserSession(getApplicationContext());

        // ad logic
        AdFrequency adFrequency = AdFrequency.getInstance();
        adFrequency.loadFrequency(userSession.getUserId());

        NotificationIntentDispatcher dispatcher =
                new NotificationIntentDispatcher(getApplicationContext(), pushKey, pushValue);

        // The intents are built before the logging steps but are started only after them.
        Intent[] intents = dispatcher.getPendingIntents();

        // An empty or null key is still dispatched; it is only reported as an error event.
        if (TextUtils.isEmpty(pushKey)) {
            Logger.publishEvent("/push_notification/error/push_key_is_null/",
                    userSession.getUserId());
        }

        // upload push metrics
        try {
            UploadMetricsTask uploadMetricsTask = new UploadMetricsTask();
            uploadMetricsTask.setPushKey(pushKey);
            uploadMetricsTask.setPushValue(pushValue);
            uploadMetricsTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // analysis
        try {
            HashMap<String, String> attrs = new HashMap<>();
            attrs.put("push_key", pushKey);
            if (pushValue != null) {
                // The combined value exists only when pushValue is present. For example, key
                // "like" with value "12" also sends "like_12"; with no value, only push_key is
                // sent.
                attrs.put("push_key_value", pushKey + "_" + pushValue);
            }

            Logger.publishPv("/push_notification/open/",
                    userSession.getUserId(),
                    attrs);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started one after another in array order.
        for (Intent intent: intents) {
            startActivity(intent);
        }

        // Finishes straight away, since the activity sets no layout and only forwards to the
        // dispatched screens.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        userSession = null;
        Util.cleanupViewFromActivity(this);
        super.onDestroy();
    }

    private class UploadMetricsTask extends AsyncTask<Void, Void, Void> {

        private String pushKey;
        private String pushValue;
        /**
         * Copied from the outer field when the task is built, so a later onDestroy that nulls
         * userSession leaves this copy in place.
         */
        private final UserSession session = userSession;

        private void setPushKey(String pushKey) {
            this.pushKey = pushKey;
        }

        private void setPushValue(String pushValue) {
            // A null value becomes empty, so options reads "key," rather than "key,null", which
            // plain string joining would give.
            if (pushValue == null) {
                this.pushValue = "";
            } else {
                this.pushValue = pushValue;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ApiRequest apiRequest = new ApiRequest();
                apiRequest.setPath("/notification/log/add");
                apiRequest.setParam("user_id", session.getUserId());
                apiRequest.setParam("device_flag", "3");
                apiRequest.setParam("options", pushKey + "," + pushValue);
                apiRequest.execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
