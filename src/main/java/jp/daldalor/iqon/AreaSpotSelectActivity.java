/*
 * Shows the spots of one prefecture, chosen by the launching intent, and saves the one the user
 * taps to the user's account. onCreate starts FetchAreaSpotListTask, whose onPostExecute hides the
 * loading view and builds one row per spot in updateAreaSpotList. Tapping a row calls
 * saveMetsCode, which shows a progress overlay and starts UpdateUserInfoTask to post the code. On
 * success a message shows for DELAY_TIME ms, then delayFinish clears a preference flag and goes to
 * item detail, brand detail or the preference screens, depending on which intent extra was given.
 * Both tasks are static and reach the activity's fields and methods only through a WeakReference.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;

import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaSpotSelectActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before delayFinish runs after a successful save, so 1500 keeps the
     * success message up for 1.5 seconds.
     */
    private final static int DELAY_TIME = 1500;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.loading)
    RelativeLayout loadingImage;
    @BindView(R.id.container)
    LinearLayout containerLayout;
    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;

    private LayoutInflater inflater;
    private String prefId;
    private TextView loadingMessageTextView;
    private UserSession userSession;
    private String itemId;
    private String brandId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_spot_select);
        ButterKnife.bind(this);
        // Shown until FetchAreaSpotListTask.onPostExecute hides it, which happens whether or not
        // the request succeeded.
        loadingImage.setVisibility(View.VISIBLE);
        inflater = LayoutInflater.from(getApplicationContext());
        userSession = new UserSession(getApplicationContext());
        Logger.publishPv("/weather/spot/select/", userSession.getUserId());

        Intent intent = getIntent();
        // prefId is sent as prefecture_id by the fetch task; itemId and brandId are read by
        // delayFinish to pick the next screen, and when both are null it goes to the preference
        // screens.
        prefId = intent.getStringExtra("ID");
        String prefName = intent.getStringExtra("NAME");
        itemId = intent.getStringExtra("ITEM_ID");
        brandId = intent.getStringExtra("BRAND_ID");

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.area_spot_select_title) + prefName);
        }

        FetchAreaSpotListTask task = new FetchAreaSpotListTask(this);
        task.execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The tasks dereference these fields through reference.get(); if the activity or a field
        // is gone, the resulting exception is caught inside the task and the step is skipped.
        userSession = null;
        prefId = null;
        itemId = null;
        brandId = null;
        inflater = null;
        Util.cleanupViewFromActivity(this);
        super.onDestroy();
    }


    /**
     * Expects a "results" array whose entries each carry "name" and "mets" strings, and appends
     * one row per entry in array order; an empty array adds no rows. A missing key throws and ends
     * the loop, keeping the rows already added.
     */
    private void updateAreaSpotList(JSONObject response) {
        JSONObject result;
        JSONArray results;

        try {
            results = response.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                result = (JSONObject) results.get(i);

                FrameLayout selectListDataLayout = (FrameLayout) inflater.inflate(R.layout.area_select_list_row, null);

                TextView spotText = (TextView) selectListDataLayout.findViewById(R.id.area_button_text);
                spotText.setText(result.getString("name"));
                // The code travels on the row's tag, so one kind of listener can read it back from
                // whichever view was clicked.
                selectListDataLayout.setTag(result.getString("mets"));
                selectListDataLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveMetsCode(String.valueOf(view.getTag()));
                    }
                });

                // Only the last row hides its bottom border; with three results that is the row at
                // index 2.
                if (i == results.length() - 1) {
                    selectListDataLayout.findViewById(R.id.area_border_bottom).setVisibility(View.INVISIBLE);
                }

                containerLayout.addView(selectListDataLayout);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the message view in a field because UpdateUserInfoTask.onPostExecute later replaces
     * its text with the success or failure message.
     */
    private void saveMetsCode(String metsCode) {
        progressLayout.setVisibility(View.VISIBLE);
        loadingMessageTextView = (TextView) progressLayout.findViewById(R.id.loading_message_text_view);
        loadingMessageTextView.setVisibility(View.VISIBLE);
        loadingMessageTextView.setText(getString(R.string.area_spot_set_in_progress));

        UpdateUserInfoTask task = new UpdateUserInfoTask(this);
        task.setMetsCode(metsCode);
        task.execute();
    }

    /**
     * Starts the three screens in this order, so the notification preference screen is the one
     * started last.
     */
    public void intentToUserPreference() {
        Logger.publishEvent("/tap/weather/spot/selected/", userSession.getUserId());
        startActivity(new Intent(this, HomeActivity.class));
        startActivity(new Intent(this, UserPreferenceActivity.class));
        startActivity(new Intent(this, UserPreferenceNotificationActivity.class));
    }

    /**
     * HomeActivity is started first, then IntentController opens the item given by the ITEM_ID
     * extra, tagged with the source label "weather_spot_selected".
     */
    public void intentToItemDetail() {
        Logger.publishEvent("/tap/weather/spot/selected/from/item/detail/", userSession.getUserId());
        startActivity(new Intent(this, HomeActivity.class));
        IntentController controller = new IntentController(getApplicationContext());
        controller.intentToItemDetail(itemId, "weather_spot_selected");
    }

    public void intentToBrandDetail() {
        Logger.publishEvent("/tap/weather/spot/selected/from/brand/detail/", userSession.getUserId());
        startActivity(new Intent(this, HomeActivity.class));
        IntentController controller = new IntentController(getApplicationContext());
        controller.intentToBrandDetail(brandId, "weather_spot_selected");
    }

    /**
     * Loads the spot list for prefId in the background; any exception, including a cleared
     * activity reference, makes doInBackground return null.
     */
    static class FetchAreaSpotListTask extends AsyncTask<Void, Void, ApiRequest> {
        private WeakReference<AreaSpotSelectActivity> reference;

        public FetchAreaSpotListTask(AreaSpotSelectActivity activity) {
            reference = new WeakReference<AreaSpotSelectActivity>(activity);
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest request;

            try {
                DiscCache discCache = new DiscCache(reference.get().getApplicationContext());

                request = new ApiRequest();
                request.setPath("/weather/spots/");
                request.setParam("prefecture_id", reference.get().prefId);
                request.setCache(discCache);
                // With ignoreCache false, the request may be served from the DiscCache set above.
                request.ignoreCache = false;
                request.execute();
            } catch (Exception e) {
                request = null;
            }

            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            JSONObject response;

            try {
                reference.get().loadingImage.setVisibility(View.GONE);

                // Rows are built only for a non-null request answered with 200; otherwise the list
                // stays empty with the loading view already hidden.
                if (apiRequest != null && apiRequest.getResponseCode() == 200) {
                    response = apiRequest.getJSONResponse();
                    reference.get().updateAreaSpotList(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the chosen code as push_weather_spot for the session user, runs ApiControllerChecker
     * on the result and clears the session cache; setMetsCode must be called before execute
     * because doInBackground reads metsCode.
     */
    static class UpdateUserInfoTask extends AsyncTask<Void, Void, ApiRequest> {
        private WeakReference<AreaSpotSelectActivity> reference;
        private String metsCode;
        /**
         * Runs on the main thread through the Handler made in onPostExecute; it sets
         * "weather_spot_auto_set_key" to false and then routes with itemId first, brandId second,
         * else the preference screens, so with both extras set the item detail wins.
         */
        private final Runnable delayFinish = new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(reference.get());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("weather_spot_auto_set_key", false);
                    editor.apply();

                    if (reference.get().itemId != null) {
                        reference.get().intentToItemDetail();
                    } else if (reference.get().brandId != null) {
                        reference.get().intentToBrandDetail();
                    } else {
                        reference.get().intentToUserPreference();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        public UpdateUserInfoTask(AreaSpotSelectActivity activity) {
            reference = new WeakReference<AreaSpotSelectActivity>(activity);
        }

        public void setMetsCode(String metsCode) {
            this.metsCode = metsCode;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest request;

            try {
                request = new ApiRequest("www.fashion-app.example");
                request.setSchema("https");
                request.setPath("api/v2/user/update/");
                request.setCookie(reference.get().userSession.getSessionCookie());
                request.setParam("user_id", reference.get().userSession.getUserId());
                request.setParam("push_weather_spot", metsCode);
                request.executePost();

                // Validation runs after the POST; if it or cacheClear throws, the request becomes
                // null and onPostExecute takes the failure path.
                ApiControllerChecker apiControllerChecker = new ApiControllerChecker(request, reference.get().userSession);
                apiControllerChecker.setHttpMethod("POST");
                apiControllerChecker.executeValidation();

                reference.get().userSession.cacheClear();

            } catch (Exception e) {
                request = null;
            }

            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            try {
                // The spinner is hidden in both outcomes before the success or error icon is
                // shown.
                reference.get().progressLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);

                if (apiRequest != null && apiRequest.getResponseCode() == 200) {
                    reference.get().loadingMessageTextView.setText(reference.get().getString(R.string.area_spot_set_finished_message));
                    reference.get().progressLayout.findViewById(R.id.success_image_view).setVisibility(View.VISIBLE);

                } else {
                    reference.get().loadingMessageTextView.setText(reference.get().getString(R.string.area_spot_set_failed_message));
                    reference.get().progressLayout.findViewById(R.id.error_image_view).setVisibility(View.VISIBLE);
                    // On failure the activity is finished at once, and delayFinish is not
                    // posted.
                    reference.get().finish();
                    return;
                }

                // The Handler is created in onPostExecute, on the main thread, so delayFinish runs
                // there after DELAY_TIME.
                Handler handler = new Handler();
                handler.postDelayed(delayFinish, DELAY_TIME);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
