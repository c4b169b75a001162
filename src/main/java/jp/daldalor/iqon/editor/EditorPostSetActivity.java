/*
 * Sends an edited set to the server as either a draft or a publish, using values passed in intent
 * extras, then shows a success or error state and closes itself after a delay. onCreate copies the
 * extras into fields, logs a page view and starts postForDraft. In postForDraft, a background task
 * builds the request through getDraftApi, posts it and validates it. The main-thread callback then
 * parses the JSON, clears cached images for the returned set, sets the activity result and calls
 * success or failed. The fields filled in onCreate are the state shared by the request builder and
 * the result handlers.
 */
package jp.daldalor.iqon.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.MemCache;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.libs.VolleyWrapper;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONObject;

public class EditorPostSetActivity extends AppCompatActivity {

    public static final int POST_SET_ACTIVITY = 1001;
    public static final int POST_SET_ACTIVITY_DRAFT_WITH_DONE = 1002;
    public static final int POST_SET_ACTIVITY_DRAFT = 1003;

    private TextView textView;
    private RelativeLayout loadingLayout;
    private ImageView successImageView;
    private ImageView errorImageView;

    private String setId;
    private String contestId;
    private String themeId;
    private String title;
    private String comment;
    private String tags;
    private String layoutJsonString;
    private String templateId;
    private boolean isDraft;
    private String from;
    private String askId;
    UserSession userSession;
    /**
     * This is the pause in milliseconds between showing the result icon and finishing, so 1500
     * gives 1.5 s for the user to see the outcome.
     */
    private static int delayTime = 1500;
    /**
     * Both success and failed post this runnable, so every completed request ends with the
     * activity closing.
     */
    private final Runnable delayFinish = new Runnable() {
        public void run() {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        Util.cleanupViewFromActivity(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_post_set);
        userSession = new UserSession(this);

        textView = (TextView) findViewById(R.id.text_view);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        successImageView = (ImageView) findViewById(R.id.success_image_view);
        errorImageView = (ImageView) findViewById(R.id.error_image_view);

        setId = getIntent().getStringExtra("set_id");
        contestId = getIntent().getStringExtra("contest_id");
        themeId = getIntent().getStringExtra("theme_id");
        title = getIntent().getStringExtra("title");
        comment = getIntent().getStringExtra("comment");
        layoutJsonString = getIntent().getStringExtra("layout_json_string");
        tags = getIntent().getStringExtra("tags");
        templateId = getIntent().getStringExtra("template_id");
        // A missing extra defaults to true, so the request is sent with draft=1 and draft messages
        // are shown.
        isDraft = getIntent().getBooleanExtra("is_draft", true);
        from = getIntent().getStringExtra("from");
        askId = getIntent().getStringExtra("ask_id");

        // Only ids that are present go into the log attributes. For example, a contest id of "5"
        // with no template or theme gives {contest_id=5}.
        HashMap<String, String> attrs = new HashMap<>();
        if (contestId != null) {
            attrs.put("contest_id", contestId);
        }
        if (templateId != null) {
            attrs.put("template_id", templateId);
        }
        if (themeId != null) {
            attrs.put("theme_id", themeId);
        }

        if (isDraft) {
            Logger.publishPv("/editor/publish/complete/draft/", userSession.getUserId(), attrs);
        } else {
            Logger.publishPv("/editor/publish/complete/publish/", userSession.getUserId(), attrs);
        }

        // The network call starts straight away, and the loading layout stays visible until a
        // success or failure handler hides it.
        postForDraft();
    }

    /**
     * Builds the POST to api/v2/edit/publish/ with fixed device and app flags. Each optional field
     * is added only when it is non-null, so a missing title leaves out the parameter instead of
     * sending an empty one.
     */
    protected ApiRequest getDraftApi(String layoutJson) {
        ApiRequest iqonApi = new ApiRequest("www.fashion-app.example");
        iqonApi.setSchema("https");
        iqonApi.setCookie(userSession.getSessionCookie());
        iqonApi.setUserAgent(getApplicationContext());
        iqonApi.setPath("api/v2/edit/publish/");
        iqonApi.setParam("user_id", userSession.getUserId());
        iqonApi.setParam("layout", layoutJson);
        iqonApi.setParam("device_flag", "2");
        iqonApi.setParam("canvas_scale_filter", "1");
        iqonApi.setParam("from_app", "1");
        iqonApi.setParam("draft", (isDraft) ? "1" : "0");

        if (setId != null) {
            iqonApi.setParam("set_id", setId);
        }

        if (contestId != null) {
            iqonApi.setParam("contest_id", contestId);
        }

        if (themeId != null) {
            iqonApi.setParam("theme_id", themeId);
        }

        if (templateId != null) {
            // A template id of "0" is sent as clear_template_id=1 rather than as an id. For
            // example, "0" gives clear_template_id=1 and "12" gives template_id=12.
            if (templateId.equals("0")) {
                iqonApi.setParam("clear_template_id", "1");
            } else {
                iqonApi.setParam("template_id", templateId);
            }
        }

        if (title != null) {
            iqonApi.setParam("title", title);
        }
        if (comment != null) {
            iqonApi.setParam("comment", comment);
        }

        if (tags != null) {
            iqonApi.setParam("tags", tags);
        }

        if (askId != null) {
            iqonApi.setParam("org_ask_id", askId);
        }

        return iqonApi;
    }

    private void postForDraft() {
        AsyncTask<Void, Void, ApiRequest> task = new AsyncTask<Void, Void, ApiRequest>() {
            @Override
            protected ApiRequest doInBackground(Void... params) {
                ApiRequest apiRequest = getDraftApi(layoutJsonString);
                apiRequest.executePost();

                ApiControllerChecker apiControllerChecker = new ApiControllerChecker(apiRequest, EditorPostSetActivity.this.userSession);
                apiControllerChecker.setHttpMethod("POST");
                apiControllerChecker.executeValidation();

                return apiRequest;
            }

            @Override
            protected void onPostExecute(ApiRequest result) {
                // JSON errors, such as an empty results array or a missing key, fall through to
                // the catch below, which logs them and shows the generic failure message.
                try {
                    JSONObject resJsonObject = result.getJSONResponse();

                    if (result.getResponseCode() == 200) {
                        // A 200 response with no "results" still counts as a failure and shows the
                        // server's message.
                        if (resJsonObject.isNull("results")) {
                            failed(resJsonObject.getString("message"));
                            return;
                        }

                        // Only the first entry of the results array is read.
                        JSONObject innerObject = resJsonObject.getJSONArray("results").getJSONObject(0);

                        Intent data = new Intent();
                        if (!innerObject.isNull("set_id")) {
                            String setId = innerObject.getString("set_id");

                            // サムネイル系のキャッシュをクリアする

                            RequestQueue queue = VolleyWrapper.newRequestQueue(getApplicationContext());
                            // Drops the three cached image variants of this set so that the
                            // updated thumbnails are fetched again. The keys come from
                            // Util.getSetsImageUrl with each suffix.
                            queue.getCache().remove(Util.getSetsImageUrl(setId, "_org.webp"));
                            queue.getCache().remove(Util.getSetsImageUrl(setId, "_org.jpg"));
                            queue.getCache().remove(Util.getSetsImageUrl(setId, "_m.jpg"));
                            data.putExtra("set_id", setId);
                            // memCacheがあればここでクリアしてやる
                            MemCache.removeSet(setId);
                        }
                        if (!innerObject.isNull("contest_id")) {
                            data.putExtra("contest_id", innerObject.getString("contest_id"));
                        }
                        // The conversion event is logged only when from equals "convert", and a
                        // null from skips it.
                        if (from != null && from.equals("convert")) {
                            publishConvertPostLog(innerObject);
                        }
                        // The result is set before success schedules finish, so the caller
                        // receives set_id and contest_id when the activity closes.
                        setResult(RESULT_OK, data);
                        success();
                    } else {
                        // For non-200 responses, a missing body sends only the request parameters
                        // to Crashlytics and shows the generic message. A present body shows the
                        // server message when there is one and logs both the request and the
                        // response.
                        if (resJsonObject == null) {
                            sendToCrashlytics("req => " + result.getParams());
                            failed();
                        } else {
                            if (!resJsonObject.isNull("message")) {
                                String serverErrorMessage = resJsonObject.getString("message");
                                failed(serverErrorMessage);
                            } else {
                                failed();
                            }

                            sendToCrashlytics("req => " +  result.getParams().toString() + ",res => " + resJsonObject.toString());
                        }

                    }
                } catch (Exception e) {
                    // catch them to prevent crashing
                    Crashlytics.getInstance().core.logException(e);
                    failed();
                }
            }
        };

        task.execute();
    }

    /**
     * The try block keeps a Crashlytics error from interrupting the result handler.
     */
    private void sendToCrashlytics(String text) {
        try {
            Crashlytics.getInstance().core.log(Log.ERROR, "editor", text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads set_id from the result object, and any JSON error here only prints a stack trace, so
     * the post still counts as successful.
     */
    private void publishConvertPostLog(JSONObject setDetailJSONObject) {
        try {
            String setId = setDetailJSONObject.getString("set_id");
            HashMap<String, String> attrs = new HashMap<>();
            attrs.put("set_id", setId);
            Logger.publishEvent("/editor/post_with_convert/", userSession.getUserId(), attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drafts get the draft message. A publish with a contest id that is non-null and not "0" gets
     * the contest message, and any other publish gets the publish message and clears the session
     * cache. For example, a contestId of "0" is treated as no contest.
     */
    private void success() {
        if (isDraft) {
            textView.setText(getString(R.string.editor_publish_finished_message_draft));
        } else {
            if (contestId != null && !contestId.equals("0")) {
                textView.setText(getString(R.string.editor_publish_finished_message_contest));
            } else {
                textView.setText(getString(R.string.editor_publish_finished_message_publish));
                userSession.cacheClear();
            }
        }

        // After a publish (not a draft), every entry in the "editor_local_data" preferences is
        // removed, and commit() writes this synchronously.
        if (!isDraft) {
            SharedPreferences sharedPreferences = getSharedPreferences("editor_local_data", Context.MODE_PRIVATE);
            sharedPreferences.edit().clear().commit();
        }

        // Hides the loading layout, shows the success icon and closes the activity after
        // delayTime.
        loadingLayout.setVisibility(View.INVISIBLE);
        successImageView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(delayFinish, delayTime);
    }

    /**
     * Picks the generic failure text for draft or publish and delegates display to failed(String).
     */
    private void failed() {
        String errorMessage;

        if (isDraft) {
            errorMessage = getString(R.string.editor_publish_failed_message_draft);
        } else {
            errorMessage = getString(R.string.editor_publish_failed_message_publish);
        }

        failed(errorMessage);
    }

    /**
     * Shows the given message and the error icon, then closes after the same delay that success
     * uses.
     */
    private void failed(String message) {
        textView.setText(message);
        loadingLayout.setVisibility(View.INVISIBLE);
        errorImageView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(delayFinish, delayTime);
    }
}
