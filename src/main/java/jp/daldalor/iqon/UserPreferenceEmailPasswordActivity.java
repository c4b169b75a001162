/*
 * Runs the screen where a signed-in user either registers a first email and password or changes an
 * existing email or password. onCreate shows a loading layout and calls User.find. receiveUser
 * gets LoadUserEvent from the bus while the activity is resumed, and setLayout then picks register
 * or modify mode. Each button handler copies the inputs into shared fields, sets
 * isProcessingModify and starts one AsyncTask before showing the progress overlay. Each task posts
 * to the API off the main thread, sets a modified flag on success and schedules delayFinish, which
 * clears the guard and then goes home or shows a dialog. The tasks reach the activity only through
 * a WeakReference.
 */
package jp.daldalor.iqon;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.LoadUserEvent;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.User;

import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Its nested tasks are static and hold the activity weakly, so a request still in flight does not
 * keep a finished activity alive through an inner-class reference.
 */
public class UserPreferenceEmailPasswordActivity extends AppCompatActivity {

    /**
     * These views are filled by ButterKnife.bind in onCreate and stay null before that call.
     */
    @BindView(R.id.baseLayout)
    ScrollView baseLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.loading)
    RelativeLayout loadingLayout;
    @BindView(R.id.edit_new_email_layout)
    TextInputLayout newEmailEditLayout;
    @BindView(R.id.edit_new_confirm_password_layout)
    TextInputLayout newConfirmPasswordLayout;
    @BindView(R.id.edit_new_email)
    AppCompatEditText newEmailEdit;
    @BindView(R.id.edit_existing_password_layout)
    TextInputLayout editExistingPasswordLayout;
    @BindView(R.id.edit_new_password_layout)
    TextInputLayout editNewPasswordLayout;
    @BindView(R.id.edit_existing_password)
    AppCompatEditText oldPasswordEdit;
    @BindView(R.id.edit_new_password)
    AppCompatEditText newPasswordEdit;
    @BindView(R.id.edit_new_confirm_password)
    AppCompatEditText newConfirmPassword;
    @BindView(R.id.register_new_email_password_button)
    Button registerEmailPasswordButton;
    @BindView(R.id.modify_new_email_button)
    Button modifyEmailButton;
    @BindView(R.id.modify_new_password_button)
    Button modifyPasswordButton;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.success_image_view)
    ImageView successImageView;
    @BindView(R.id.error_image_view)
    ImageView errorImageView;
    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;

    /**
     * Milliseconds the success or error icon stays on the overlay before delayFinish runs, so 1500
     * gives one and a half seconds.
     */
    private static final int DELAY_TIME = 1500;

    /**
     * It is shared by every instance and built when the class is initialized, so its Looper is the
     * one of the thread that first loaded the class. A pending delayFinish keeps its activity
     * reachable until it runs.
     */
    private static Handler handler = new Handler();
    private ActionBar actionBar;
    /**
     * This is set only in showLoadingDialog and stays null until the first request starts. The
     * tasks check it for that reason before calling updateFailureState on a null request.
     */
    private TextView loadingMessageTextView;

    private UserSession userSession;
    /**
     * These hold input copied from the edit fields on a tap, and the background tasks read them
     * from the activity instead of touching views off the main thread.
     */
    private String oldPassword;
    private String newPassword;
    private String newEmail;
    /**
     * Only a task's success branch sets this and the password flag, and delayFinish reads them.
     * Nothing resets them, so once true they stay true for this activity.
     */
    private boolean isEmailModified = false;
    private boolean isPasswordModified = false;
    /**
     * This guard lets only one request run at a time. A tap sets it, and either a password
     * mismatch or delayFinish clears it.
     */
    private boolean isProcessingModify = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_preference_email_password);
        // The bind must come before any use of the annotated views, including the next line.
        ButterKnife.bind(this);
        // The loading layout stays shown until a successful LoadUserEvent reaches setLayout.
        loadingLayout.setVisibility(VISIBLE);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        // getSupportActionBar can return null, so the title setup is guarded here.
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        userSession = new UserSession(getApplicationContext());

        Logger.publishPv("/user_preference_email_password/", userSession.getUserId());

        // Error display is switched on once here, so later setError calls in handlers and tasks
        // only change the text.
        newEmailEditLayout.setErrorEnabled(true);
        newEmailEditLayout.setError("");
        newConfirmPasswordLayout.setErrorEnabled(true);
        newConfirmPasswordLayout.setError("");

        // This starts the user lookup. The screen waits on the loading layout until receiveUser
        // handles the event.
        User.find(userSession.getUserId(), userSession);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (toolbar != null) Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }

    @Subscribe
    public void receiveUser(LoadUserEvent loadUserEvent) {
        // A failed event changes nothing, so the loading layout stays visible.
        if (loadUserEvent.isSuccess()) {
            User user = loadUserEvent.getUser();

            setLayout(user);
        }
    }

    /**
     * Modify mode needs both an email and a password. For example, a user with an email but no
     * password still gets the register title and button.
     */
    private void setLayout(User user) {
        baseLayout.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);

        if (user.hasEmail() && user.hasPassword()){
            actionBar.setTitle(getString(R.string.user_preference_modify_email_password));
            editExistingPasswordLayout.setVisibility(VISIBLE);
            modifyEmailButton.setVisibility(VISIBLE);
            modifyPasswordButton.setVisibility(VISIBLE);
            editNewPasswordLayout.setHint(getString(R.string.new_password));

            // In modify mode the email field is prefilled by GetEmailTask rather than from the
            // User object.
            GetEmailTask getEmailTask = new GetEmailTask(this);
            getEmailTask.execute();
        } else {
            actionBar.setTitle(getString(R.string.user_preference_register_email_password));
            registerEmailPasswordButton.setVisibility(VISIBLE);
        }
    }

    /**
     * This looks up the message view each time and resets its text. It does not hide the success
     * or error icons from an earlier request, which delayFinish already hid.
     */
    private void showLoadingDialog() {
        progressLayout.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        loadingMessageTextView = progressLayout.findViewById(R.id.loading_message_text_view);
        loadingMessageTextView.setVisibility(VISIBLE);
        loadingMessageTextView.setText(getString(R.string.loading_setting));
    }

    private void showModifySuccessDialog(String message) {
        Bundle args = new Bundle();
        // The "MESSAGE" key must match the one ModifySuccessDialogFragment reads in
        // onCreateDialog.
        args.putString("MESSAGE", message);

        ModifySuccessDialogFragment dialogFragment = new ModifySuccessDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "dialog_modify_email_success");
    }

    // Hides the progress overlay after a request and moves on depending on what was changed
    private final Runnable delayFinish = new Runnable() {
        @Override
        public void run() {
            // The guard is cleared first so the buttons work again even if a later step throws
            // into the catch.
            isProcessingModify = false;

            try {
                // After a first registration or a password change, HomeActivity starts right away,
                // and the overlay below is still reset.
                if(UserPreferenceEmailPasswordActivity.this.isPasswordModified) {
                    Intent toHomeActivityIntent = new Intent(UserPreferenceEmailPasswordActivity.this, HomeActivity.class);
                    startActivity(toHomeActivityIntent);
                }

                progressBar.setVisibility(GONE);
                loadingMessageTextView.setVisibility(GONE);
                errorImageView.setVisibility(GONE);
                successImageView.setVisibility(GONE);
                progressLayout.setVisibility(GONE);

                // After an email change, the dialog's OK button is what leads to HomeActivity.
                if(UserPreferenceEmailPasswordActivity.this.isEmailModified) {
                    showModifySuccessDialog(getString(R.string.new_email_message));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * It relies on showLoadingDialog having set loadingMessageTextView. The same success text is
     * shown for email, password and registration requests.
     */
    private void updateSuccessState() {
        progressBar.setVisibility(GONE);
        successImageView.setVisibility(VISIBLE);
        loadingMessageTextView.setText(getString(R.string.new_email_dialog_message));
    }

    /**
     * Like updateSuccessState, this needs the overlay's message view and leaves the overlay up
     * until delayFinish hides it.
     */
    private void updateFailureState() {
        progressBar.setVisibility(GONE);
        errorImageView.setVisibility(VISIBLE);
        loadingMessageTextView.setText(getString(R.string.area_spot_set_failed_message));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back, and every item returns false, including home.
        if (android.R.id.home == item.getItemId()) onBackPressed();

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering in onResume and unregistering in onPause means events posted while the
        // activity is paused do not reach it.
        BusHolder.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        BusHolder.get().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A task still running after this sees null fields. In doInBackground the resulting
        // exception becomes a null request through the catch.
        userSession = null;
        loadingMessageTextView = null;
        oldPassword = null;
        newPassword = null;
        newEmail = null;
        actionBar = null;

        Util.cleanupViewFromActivity(this);
    }

    @OnClick(R.id.register_new_email_password_button)
    public void registerEmailPassword(View view) {
        // Taps made while a request or its delayed finish is pending are ignored.
        if(!isProcessingModify) {
            isProcessingModify = true;

            Util.hideSoftwareKeyboard(getApplicationContext(), view);

            newConfirmPasswordLayout.setError("");
            newEmailEditLayout.setError("");
            oldPassword = oldPasswordEdit.getText().toString();
            newEmail = newEmailEdit.getText().toString();
            newPassword = newPasswordEdit.getText().toString();

            // For example, a new password "abc" with a confirmation of "abd" sets the mismatch
            // error and clears the guard without sending anything.
            if (newConfirmPassword.getText().toString().equals(newPassword)) {
                RegisterEmailPasswordTask registerEmailPasswordTask = new RegisterEmailPasswordTask(this);
                registerEmailPasswordTask.execute();

                // The overlay is shown after execute, which is fine because onPostExecute can only
                // run later on the main thread.
                showLoadingDialog();
            } else {
                newConfirmPasswordLayout.setError(getString(R.string.not_match_password));
                isProcessingModify = false;
            }

            // The tap is logged whether or not the passwords matched.
            Logger.publishEvent("/tap/user_preference_email_password/new_email_password_button/", userSession.getUserId());
        }
    }

    @OnClick(R.id.modify_new_email_button)
    public void registerNewEmail(View view) {
        // There is no local check of the email. Any server-side rejection comes back as a message
        // under the email field.
        if(!isProcessingModify) {
            isProcessingModify = true;

            Util.hideSoftwareKeyboard(getApplicationContext(), view);

            newEmail = newEmailEdit.getText().toString();
            newConfirmPasswordLayout.setError("");
            newEmailEditLayout.setError("");

            ModifyEmailTask modifyEmailTask = new ModifyEmailTask(this);
            modifyEmailTask.execute();

            showLoadingDialog();

            Logger.publishEvent("/tap/user_preference_email_password/new_email_button/", userSession.getUserId());
        }
    }

    @OnClick(R.id.modify_new_password_button)
    public void registerNewPassword(View view) {
        if(!isProcessingModify) {
            isProcessingModify = true;

            Util.hideSoftwareKeyboard(getApplicationContext(), view);

            oldPassword = oldPasswordEdit.getText().toString();
            newPassword = newPasswordEdit.getText().toString();
            newConfirmPasswordLayout.setError("");
            newEmailEditLayout.setError("");

            // The new password must equal its confirmation before the old and new values are sent.
            if (newConfirmPassword.getText().toString().equals(newPassword)) {
                ModifyPasswordTask modifyPasswordTask = new ModifyPasswordTask(this);
                modifyPasswordTask.execute();

                showLoadingDialog();
            } else {
                newConfirmPasswordLayout.setError(getString(R.string.not_match_password));
                isProcessingModify = false;
            }

            Logger.publishEvent("/tap/user_preference_email_password/new_password_button/", userSession.getUserId());
        }
    }

    /**
     * It is a static fragment so the framework can recreate it, and it reads its text only from
     * the "MESSAGE" argument.
     */
    public static class ModifySuccessDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(args.getString("MESSAGE"));
            builder.setTitle(getString(R.string.new_email_title));
            builder.setPositiveButton(getString(R.string.ok), this);

            // Because it cannot be cancelled, the OK button is the only way out, and that button
            // starts HomeActivity.
            setCancelable(false);

            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent toHomeActivityIntent = new Intent(getActivity(), HomeActivity.class);
            startActivity(toHomeActivityIntent);
        }
    }

    /**
     * This registers the first email and password together. On a 200 response it sets
     * isPasswordModified, so delayFinish goes straight home.
     */
    private static class RegisterEmailPasswordTask extends AsyncTask<Void, Void, ApiRequest> {

        private WeakReference<UserPreferenceEmailPasswordActivity> reference;

        public RegisterEmailPasswordTask(UserPreferenceEmailPasswordActivity editUserEmailPassFragment) {
            reference =  new WeakReference<>(editUserEmailPassFragment);
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest request;
            try {
                request = new ApiRequest("www.shop-api.example");
                request.setSchema("https");
                // For example, user id 42 gives the path "api/v2/user/42/first_email_password/".
                request.setPath("api/v2/user/" + reference.get().userSession.getUserId() + "/first_email_password/");
                request.setCookie(reference.get().userSession.getSessionCookie());
                request.setUserAgent("IQON from Android Mobile");
                request.setParam("email", reference.get().newEmail);
                request.setParam("password", reference.get().newPassword);
                request.executePost();

                ApiControllerChecker apiControllerChecker = new ApiControllerChecker(request, reference.get().userSession);
                apiControllerChecker.setHttpMethod("POST");
                apiControllerChecker.executeValidation();
            } catch (Exception e) {
                // A null result makes onPostExecute throw on first use. Its catch swallows that,
                // then the failure state is shown and the delayed finish is still scheduled.
                request = null;
            }

            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            try {
                // The spinner is hidden first, so it disappears even when a later step throws.
                reference.get().progressBar.setVisibility(GONE);
                JSONObject response = apiRequest.getJSONResponse();

                if (apiRequest.getResponseCode() == 200) {
                    reference.get().isPasswordModified = true;
                    reference.get().updateSuccessState();
                    Logger.publishEvent("/registered/user_preference_email_password/email_password/", reference.get().userSession.getUserId());
                } else {
                    reference.get().updateFailureState();

                    // The keyword is the localized R.string.email text. For example, a server
                    // message containing that word is shown under the email field and clears the
                    // confirm error, and any other message goes under the confirm field.
                    String branchKeyword = reference.get().getResources().getString(R.string.email);

                    // Show the error under the email field when the message is about the email
                    if(response.getString("message").contains(branchKeyword)) {
                        reference.get().newEmailEditLayout.setError(response.getString("message"));
                        reference.get().newConfirmPasswordLayout.setError("");
                    } else {
                        reference.get().newConfirmPasswordLayout.setError(response.getString("message"));
                        reference.get().newEmailEditLayout.setError("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs after the try whatever happened inside it, so a finish is scheduled for
            // every request while the activity is still reachable.
            UserPreferenceEmailPasswordActivity activity = reference.get();
            // If the activity has been collected, nothing is scheduled and nothing more is
            // touched.
            if (activity == null) return;
            // A null request means the try threw before either branch ran, so the failure state is
            // shown here as long as the overlay's message view exists.
            if (apiRequest == null && activity.loadingMessageTextView != null) activity.updateFailureState();
            handler.postDelayed(activity.delayFinish, DELAY_TIME);
        }
    }

    /**
     * This changes the password by sending the old and new values. Success sets
     * isPasswordModified, and the flow after that matches registration.
     */
    private static class ModifyPasswordTask extends AsyncTask<Void, Void, ApiRequest> {

        private WeakReference<UserPreferenceEmailPasswordActivity> reference;

        public ModifyPasswordTask(UserPreferenceEmailPasswordActivity editUserEmailPassFragment) {
            reference =  new WeakReference<>(editUserEmailPassFragment);
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest request;
            try {
                request = new ApiRequest("www.shop-api.example");
                request.setSchema("https");
                // Unlike the other two user paths, this one has no trailing slash, giving
                // "api/v2/user/42/password" for user id 42.
                request.setPath("api/v2/user/" + reference.get().userSession.getUserId() + "/password");
                request.setCookie(reference.get().userSession.getSessionCookie());
                request.setUserAgent("IQON from Android Mobile");
                request.setParam("password_old", reference.get().oldPassword);
                request.setParam("password_new", reference.get().newPassword);
                request.executePost();

                ApiControllerChecker apiControllerChecker = new ApiControllerChecker(request, reference.get().userSession);
                apiControllerChecker.setHttpMethod("POST");
                apiControllerChecker.executeValidation();
            } catch (Exception e) {
                request = null;
            }

            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            try {
                reference.get().progressBar.setVisibility(GONE);
                JSONObject response = apiRequest.getJSONResponse();

                if (apiRequest.getResponseCode() == 200) {
                    reference.get().isPasswordModified = true;
                    reference.get().updateSuccessState();
                    Logger.publishEvent("/modified/user_preference_email_password/password/", reference.get().userSession.getUserId());
                } else {
                    reference.get().updateFailureState();

                    // A non-200 message is routed by the same keyword rule as in registration.
                    String branchKeyword = reference.get().getResources().getString(R.string.email);

                    // Show the error under the email field when the message is about the email
                    if(response.getString("message").contains(branchKeyword)) {
                        reference.get().newEmailEditLayout.setError(response.getString("message"));
                        reference.get().newConfirmPasswordLayout.setError("");
                    } else {
                        reference.get().newConfirmPasswordLayout.setError(response.getString("message"));
                        reference.get().newEmailEditLayout.setError("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            UserPreferenceEmailPasswordActivity activity = reference.get();
            if (activity == null) return;
            if (apiRequest == null && activity.loadingMessageTextView != null) activity.updateFailureState();
            handler.postDelayed(activity.delayFinish, DELAY_TIME);
        }
    }

    /**
     * This sends the new address as "email_tmp". Success sets isEmailModified, so delayFinish
     * shows the success dialog instead of going home.
     */
    private static class ModifyEmailTask extends AsyncTask<Void, Void, ApiRequest> {

        private WeakReference<UserPreferenceEmailPasswordActivity> reference;

        public ModifyEmailTask(UserPreferenceEmailPasswordActivity editUserEmailPassFragment) {
            reference =  new WeakReference<>(editUserEmailPassFragment);
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest request;
            try {
                request = new ApiRequest("www.shop-api.example");
                request.setSchema("https");
                request.setPath("api/v2/user/" + reference.get().userSession.getUserId() + "/email_tmp/");
                request.setCookie(reference.get().userSession.getSessionCookie());
                request.setUserAgent("IQON from Android Mobile");
                request.setParam("email_tmp", reference.get().newEmail);
                request.executePost();

                ApiControllerChecker apiControllerChecker = new ApiControllerChecker(request, reference.get().userSession);
                apiControllerChecker.setHttpMethod("POST");
                apiControllerChecker.executeValidation();
            } catch (Exception e) {
                request = null;
            }

            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            try {
                // The spinner is not hidden here directly. Both updateSuccessState and
                // updateFailureState hide it.
                JSONObject response = apiRequest.getJSONResponse();

                if (apiRequest.getResponseCode() == 200) {
                    reference.get().isEmailModified = true;
                    reference.get().updateSuccessState();
                    Logger.publishEvent("/modified/user_preference_email_password/email/", reference.get().userSession.getUserId());
                } else {
                    reference.get().updateFailureState();

                    // Every server message from this request is shown under the email field, with
                    // no keyword check.
                    reference.get().newEmailEditLayout.setError(response.getString("message"));
                    reference.get().newConfirmPasswordLayout.setError("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            UserPreferenceEmailPasswordActivity activity = reference.get();
            if (activity == null) return;
            if (apiRequest == null && activity.loadingMessageTextView != null) activity.updateFailureState();
            handler.postDelayed(activity.delayFinish, DELAY_TIME);
        }
    }

    /**
     * This fills the email field in modify mode. It does not touch the overlay, the guard or
     * delayFinish, and no ApiControllerChecker runs.
     */
    private static class GetEmailTask extends AsyncTask<Void, Void, ApiRequest> {

        private WeakReference<UserPreferenceEmailPasswordActivity> reference;

        GetEmailTask(UserPreferenceEmailPasswordActivity reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest request;
            try{
                request = new ApiRequest("www.shop-api.example");
                request.setSchema("https");
                request.setPath("api/v2/current_user_email/");
                request.setCookie(this.reference.get().userSession.getSessionCookie());
                request.setUserAgent("IQON from Android Mobile");
                // The email is fetched with a POST that carries only the session cookie.
                request.executePost();

            } catch (Exception e) {
                request = null;
            }
            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            // A null request throws here, and the catch only prints it, so the email field stays
            // empty with no error shown.
            try {
                JSONObject response = apiRequest.getJSONResponse();

                if (apiRequest.getResponseCode() == 200) {
                    this.reference.get().newEmailEdit.setText(response.getString("email"));
                } else {
                    // On a non-200 response, a fetch-failure message goes under the email field
                    // and the confirm error is cleared.
                    this.reference.get().newEmailEditLayout.setError(this.reference.get().getString(R.string.failed_fetch_data));
                    this.reference.get().newConfirmPasswordLayout.setError("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
