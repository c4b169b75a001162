/*
 * Runs the registration entry screen. A user who already has a session is sent straight home;
 * otherwise the screen sizes the background, set image and logo to the display and offers a
 * sign-up dialog and a login dialog. Both dialogs call back into the activity, either to start a
 * social connect screen for a result or to open the sign-up input screen. onActivityResult closes
 * this screen when sign-up or social login succeeds, and forwards social profile data into the
 * sign-up form when the social flow asks for it. The login dialog also signs in by email and
 * password on a background task, saving the user into the session and going home on success.
 */
package jp.daldalor.iqon;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.twitter.sdk.android.Twitter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.AppStateChecker;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.SocialConnectType;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Created in onCreate and cleared in onDestroy; a non-null user id in it means the user is
     * already logged in.
     */
    private UserSession userSession;
    /**
     * Read from the launching intent and passed on unchanged to the home and sign-up input
     * screens.
     */
    private AppStateChecker.AppState appState;

    /**
     * onActivityResult acts only on the request and result pairs it lists; any other combination,
     * including a cancelled result (0, which is none of 1, 3 or 4), does nothing.
     */
    public static final int SIGN_UP_REQUEST_CODE = 0;
    public static final int SIGN_UP_SUCCESS_RESULT_CODE = 1;
    public static final int SOCIAL_LOGIN_REQUEST_CODE = 2;
    public static final int SOCIAL_LOGIN_SUCCESS_RESULT_CODE = 3;
    public static final int INTENT_SIGN_UP_INPUT_RESULT_CODE = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // getSerializableExtra returns null when the launcher set no appState, and that null is
        // passed along as is.
        appState = (AppStateChecker.AppState) getIntent().getSerializableExtra("appState");
        userSession = new UserSession(getApplicationContext());

        // An existing session starts home and finishes this activity, but onCreate still runs to
        // its end, so the layout below is still inflated.
        if (userSession.getUserId() != null) {
            intentToHomeActivity();
        }

        Logger.publishPv("/register/");

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.register);
        // Binds this activity's @OnClick handlers to the views of the layout just set, so it has
        // to come after setContentView.
        ButterKnife.bind(this);

        DisplayMetrics dm = Util.getDisplayMetrics(getApplicationContext());
        // The three background images become squares whose side equals the screen height in
        // pixels.
        int bgImageSize = dm.heightPixels;

        LinearLayout.LayoutParams backgroundParams = new LinearLayout.LayoutParams(bgImageSize, bgImageSize);
        this.findViewById(R.id.bg_image_1).setLayoutParams(backgroundParams);
        this.findViewById(R.id.bg_image_2).setLayoutParams(backgroundParams);
        this.findViewById(R.id.bg_image_3).setLayoutParams(backgroundParams);

        //設定画像計算
        int displayWidth = dm.widthPixels;
        float density = dm.density;
        // The set image is a square as wide as the screen minus 48dp; for example, a 1080px-wide
        // screen at density 3.0 gives 1080 - 144 = 936px.
        int setImageSize = displayWidth - ((int) (48 * density));
        ImageView registerSetImage = (ImageView) this.findViewById(R.id.register_set_image);
        RelativeLayout.LayoutParams setImageLp = (RelativeLayout.LayoutParams) registerSetImage.getLayoutParams();
        setImageLp.width = setImageSize;
        setImageLp.height = setImageSize;

        //LOGO画像計算
        LinearLayout registerButtonLayout = (LinearLayout) this.findViewById(R.id.register_button_layout);
        // Measuring with an unspecified spec (mode 0) yields the button row's natural height
        // before any layout pass has happened.
        registerButtonLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        int registerButtonHeight = registerButtonLayout.getMeasuredHeight();
        // The logo gets the height left after the button row, the set image and 40dp plus 60dp of
        // spacing; for example, 1920px tall at density 3.0 with a 600px row and a 936px image
        // leaves 1920 - (600 + 120 + 936 + 180) = 84px.
        int logoContainerHeight = dm.heightPixels - (registerButtonHeight + (int) (40 * density) + setImageSize + (int) (60 * density));

        Drawable d = ContextCompat.getDrawable(this, R.drawable.register_iqon_logo);
        float widthRatio = (float) displayWidth / d.getIntrinsicWidth();
        float heightRatio = (float) logoContainerHeight / d.getIntrinsicHeight();
        // The smaller ratio makes the logo fit both the screen width and the leftover height while
        // keeping its aspect ratio; for example, a 300x100 drawable with 1080px and 84px gives
        // min(3.6, 0.84) = 0.84, so 252x84.
        float ratio = Math.min(widthRatio, heightRatio);

        ImageView registerLogoImage = (ImageView) this.findViewById(R.id.register_logo);
        RelativeLayout.LayoutParams logoImageLp = (RelativeLayout.LayoutParams) registerLogoImage.getLayoutParams();
        // The int casts truncate, so each side can be up to a pixel below the exact scaled size.
        logoImageLp.width = (int) (d.getIntrinsicWidth() * ratio);
        logoImageLp.height = (int) (d.getIntrinsicHeight() * ratio);

    }

    /**
     * Both the sign-in button and the sign-in text open the same sign-up choice dialog.
     */
    @OnClick({R.id.sign_in_button, R.id.sign_in_text})
    public void onClickSignUp() {
        Logger.publishEvent("/tap/register/start/");

        SignUpDialogFragment signUpDialogFragment = new SignUpDialogFragment();
        signUpDialogFragment.show(getSupportFragmentManager(), "sign_in");
    }

    /**
     * Opens the login dialog, which handles both social and email login.
     */
    @OnClick(R.id.already_login_text)
    public void onClickLogin() {
        Logger.publishEvent("/tap/register/login/");

        LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        loginDialogFragment.show(getSupportFragmentManager(), "login");
    }

    @Override
    public void onDestroy() {
        userSession = null;
        Util.cleanupViewFromActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A completed sign-up form or a successful social login both end this screen.
        if (requestCode == SIGN_UP_REQUEST_CODE && resultCode == SIGN_UP_SUCCESS_RESULT_CODE) {
            this.finish();
        } else if (requestCode == SOCIAL_LOGIN_REQUEST_CODE && resultCode == SOCIAL_LOGIN_SUCCESS_RESULT_CODE) {
            this.finish();
        } else if (requestCode == SOCIAL_LOGIN_REQUEST_CODE && resultCode == INTENT_SIGN_UP_INPUT_RESULT_CODE) {
            String snsId = data.getStringExtra("SNS_ID");
            SocialConnectType snsType = (SocialConnectType) data.getSerializableExtra("SNS_TYPE");
            String snsName = data.getStringExtra("SNS_NAME");
            // Optional extras stay null when absent, and the result's SNS_URL extra is forwarded
            // to the form under the name SNS_IMAGE_URL.
            String snsUrl = null;
            if (data.getStringExtra("SNS_URL") != null) {
                snsUrl = data.getStringExtra("SNS_URL");
            }
            String twScreenName = null;
            if (data.getStringExtra("TW_SCREEN_NAME") != null) {
                twScreenName = data.getStringExtra("TW_SCREEN_NAME");
            }
            String email = null;
            if (data.getStringExtra("EMAIL") != null) {
                email = data.getStringExtra("EMAIL");
            }
            intentToSignUpInputActivity(snsId, snsType, snsName, snsUrl, twScreenName, email);
        }

    }

    /**
     * NEW_TASK with CLEAR_TOP starts home and closes any activities above an existing home
     * instance, and finish removes this screen so back does not return to it.
     */
    private void intentToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("appState", appState);
        startActivity(intent);
        this.finish();
    }

    /**
     * The four connect methods differ only in the screen they start. Each starts it in LOGIN mode,
     * with FROM_SIGN_UP telling it which dialog launched it, under SOCIAL_LOGIN_REQUEST_CODE so
     * that onActivityResult handles its outcome.
     */
    public void intentToTwitterConnect(boolean isInstsnceFromSignUpDialogFragment) {
        Intent intent = new Intent(this, SocialConnectWithTwitterActivity.class);
        intent.putExtra("MODE", SocialConnectWithTwitterActivity.Mode.LOGIN);
        intent.putExtra("FROM_SIGN_UP", isInstsnceFromSignUpDialogFragment);
        startActivityForResult(intent, SOCIAL_LOGIN_REQUEST_CODE);
    }

    public void intentToLineConnect(boolean isInstsnceFromSignUpDialogFragment) {
        Intent intent = new Intent(this, SocialConnectWithLineActivity.class);
        intent.putExtra("MODE", SocialConnectWithLineActivity.Mode.LOGIN);
        intent.putExtra("FROM_SIGN_UP", isInstsnceFromSignUpDialogFragment);
        startActivityForResult(intent, SOCIAL_LOGIN_REQUEST_CODE);
    }

    public void intentToFacebookConnect(boolean isInstsnceFromSignUpDialogFragment) {
        Intent intent = new Intent(this, SocialConnectWithFacebookActivity.class);
        intent.putExtra("MODE", SocialConnectWithFacebookActivity.Mode.LOGIN);
        intent.putExtra("FROM_SIGN_UP", isInstsnceFromSignUpDialogFragment);
        startActivityForResult(intent, SOCIAL_LOGIN_REQUEST_CODE);
    }

    public void intentToGoogleConnect(boolean isInstsnceFromSignUpDialogFragment) {
        Intent intent = new Intent(this, SocialConnectWithGoogleActivity.class);
        intent.putExtra("MODE", SocialConnectWithGoogleActivity.Mode.LOGIN);
        intent.putExtra("FROM_SIGN_UP", isInstsnceFromSignUpDialogFragment);
        startActivityForResult(intent, SOCIAL_LOGIN_REQUEST_CODE);
    }

    /**
     * Every argument may be null, as the no-social path passes; the form's result returns under
     * SIGN_UP_REQUEST_CODE, and the transition is a fade.
     */
    public void intentToSignUpInputActivity(@Nullable String snsId, @Nullable SocialConnectType snsType,
                                            @Nullable String snsName, @Nullable String snsImageUrl, @Nullable String twScreenName, @Nullable String email) {
        Intent intent = new Intent(this, SignUpInputActivity.class);
        intent.putExtra("SNS_ID", snsId);
        intent.putExtra("SNS_TYPE", snsType);
        intent.putExtra("SNS_NAME", snsName);
        intent.putExtra("SNS_IMAGE_URL", snsImageUrl);
        intent.putExtra("TW_SCREEN_NAME", twScreenName);
        intent.putExtra("EMAIL", email);
        intent.putExtra("appState", appState);
        startActivityForResult(intent, SIGN_UP_REQUEST_CODE);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Dialog offering social sign-up or a plain form. Each choice logs the chosen type and calls
     * the hosting RegisterActivity, so the casts require the dialog to be shown only from that
     * activity.
     */
    public static class SignUpDialogFragment extends DialogFragment {

        private Unbinder unbinder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog;
            dialog = new Dialog(getActivity(), R.style.iQON_CustomDialog);
            dialog.setContentView(R.layout.sign_up);
            // The dialog's content comes from onCreateDialog rather than a fragment view, so
            // binding targets the dialog's decor view; the unbinder is released in onDestroyView.
            unbinder = ButterKnife.bind(this, dialog.getWindow().getDecorView());

            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // onCancel fires when the user cancels the dialog, for example with back, not when it
            // is dismissed in code, so only those closes are logged.
            Logger.publishEvent("/tap/sign_up_sns/close/");
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The null check covers a view that was never bound and prevents a second unbind,
            // which would throw.
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
        }

        @OnClick(R.id.sign_up_with_twitter)
        public void onClickTwitterSignUp() {
            publishSelectSnsEvent("twitter");
            // Clears any active session held by the Twitter SDK before the connect screen starts.
            Twitter.getSessionManager().clearActiveSession();
            ((RegisterActivity) getActivity()).intentToTwitterConnect(true);
        }

        @OnClick(R.id.sign_up_with_line)
        public void onClickLineSignUp() {
            publishSelectSnsEvent("line");

            ((RegisterActivity) getActivity()).intentToLineConnect(true);
        }

        @OnClick(R.id.sign_up_with_facebook)
        public void onClickFacebookSignUp() {
            publishSelectSnsEvent("facebook");

            ((RegisterActivity) getActivity()).intentToFacebookConnect(true);
        }

        @OnClick(R.id.sign_up_with_google)
        public void onClickGoogleSignUp() {
            publishSelectSnsEvent("google");

            ((RegisterActivity) getActivity()).intentToGoogleConnect(true);
        }

        @OnClick(R.id.sign_up_with_no_sns)
        public void onClickWithoutSns() {
            // All nulls open the sign-up form without any social profile.
            publishSelectSnsEvent("none");

            ((RegisterActivity) getActivity()).intentToSignUpInputActivity(null, null, null, null, null, null);
        }

        /**
         * Logs the choice with a single type attribute; the middle argument is passed as null.
         */
        private void publishSelectSnsEvent(String type) {
            HashMap<String, String> attrs = new HashMap<>();
            attrs.put("type", type);
            Logger.publishEvent("/tap/sign_up_sns/choose/", null, attrs);
        }
    }

    /**
     * Login dialog. Its social buttons route through the activity with FROM_SIGN_UP set to false,
     * and the login button runs LoginTask with the typed account and password.
     */
    public static class LoginDialogFragment extends DialogFragment {

        @BindView(R.id.account_form)
        AppCompatEditText accountFormEditText;

        @BindView(R.id.password_form)
        AppCompatEditText passwordFormEditText;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        /**
         * Created in onCreate from the application context; LoginTask writes the logged-in user
         * into it.
         */
        private UserSession userSession;
        private Unbinder unbinder;

        /**
         * Runs the email login in three steps: onPreExecute copies the form text on the UI thread,
         * doInBackground posts it, and onPostExecute stores the user and goes home or shows an
         * error. The fragment is held through a weak reference so a pending task does not keep a
         * closed dialog alive. Each access goes through reference.get() inside a try block, so a
         * fragment that is gone becomes a caught exception.
         */
        private static class LoginTask extends AsyncTask<Void, Void, ApiRequest> {

            private WeakReference<LoginDialogFragment> reference;
            private String accountName;
            private String password;

            public LoginTask(LoginDialogFragment loginDialogFragment) {
                reference = new WeakReference<>(loginDialogFragment);
            }

            @Override
            protected void onPreExecute() {
                try {
                    reference.get().progressBar.setVisibility(View.VISIBLE);
                    // The text is cast to SpannableStringBuilder; any failure in this block
                    // cancels the task, so onCancelled reports the failure instead of
                    // onPostExecute.
                    SpannableStringBuilder accountSb = (SpannableStringBuilder) reference.get().accountFormEditText.getText();
                    accountName = accountSb.toString();
                    SpannableStringBuilder passwordSb = (SpannableStringBuilder) reference.get().passwordFormEditText.getText();
                    password = passwordSb.toString();
                } catch (Exception e) {
                    cancel(true);
                }
            }

            @Override
            protected void onCancelled() {
                try {
                    reference.get().progressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(reference.get().getActivity().getApplicationContext(), R.string.failed_login_process, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            protected ApiRequest doInBackground(Void... params) {
                ApiRequest apiRequest;

                try {
                    // Posts the form values as the email and password parameters over https. Any
                    // exception, including a cleared fragment reference at setUserAgent, yields
                    // null, which onPostExecute treats as a failure.
                    apiRequest = new ApiRequest("www.shop.example");
                    apiRequest.setSchema("https");
                    apiRequest.setPath("api/v2/login");
                    apiRequest.setParam("email", accountName);
                    apiRequest.setParam("password", password);
                    apiRequest.setUserAgent(reference.get().getActivity().getApplicationContext());
                    apiRequest.executePost();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    apiRequest = null;
                }

                return apiRequest;
            }

            @Override
            protected void onPostExecute(ApiRequest apiRequest) {
                if (apiRequest == null) {
                    try {
                        reference.get().progressBar.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(reference.get().getActivity().getApplicationContext(), R.string.failed_login_process, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    return;
                }

                // A non-null request is parsed even when the login was rejected; a missing user
                // object throws into the catch, which shows the response's message instead.
                JSONObject responseJsonObject = apiRequest.getJSONResponse();
                try {
                    reference.get().progressBar.setVisibility(View.GONE);
                    // The user is saved into the session first, because loadFrequency reads the
                    // user id back from it.
                    reference.get().userSession.setUserDataWithApiResponse(responseJsonObject.getJSONObject("user"));
                    Util.registerPushDeviceId(reference.get().getActivity().getApplicationContext());

                    final AdFrequency adFrequency = AdFrequency.getInstance();
                    adFrequency.loadFrequency(reference.get().userSession.getUserId());

                    RegisterActivity registerActivity = (RegisterActivity) reference.get().getActivity();
                    // Going home finishes RegisterActivity, which also tears down this dialog.
                    registerActivity.intentToHomeActivity();

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    if (reference.get() != null) {
                        reference.get().showErrorMessage(responseJsonObject);
                    }
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Uses getActivity, so the fragment must already be attached when it is created.
            userSession = new UserSession(getActivity().getApplicationContext());
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog;
            dialog = new Dialog(getActivity(), R.style.iQON_CustomDialog);
            dialog.setContentView(R.layout.login);
            // Same decor-view binding as the sign-up dialog; it fills the three @BindView fields
            // that LoginTask reads.
            unbinder = ButterKnife.bind(this, dialog.getWindow().getDecorView());

            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            Logger.publishEvent("/tap/login/close/");
        }

        @OnClick(R.id.login_with_twitter)
        public void onClickTwitterLogin() {
            publishLoginEvent("twitter");

            ((RegisterActivity) getActivity()).intentToTwitterConnect(false);
        }

        @OnClick(R.id.login_with_line)
        public void onClickLineLogin() {
            publishLoginEvent("line");

            ((RegisterActivity) getActivity()).intentToLineConnect(false);
        }

        @OnClick(R.id.login_with_facebook)
        public void onClickFacebookLogin() {
            publishLoginEvent("facebook");

            ((RegisterActivity) getActivity()).intentToFacebookConnect(false);
        }

        @OnClick(R.id.login_with_google)
        public void onClickGoogleLogin() {
            publishLoginEvent("google");

            ((RegisterActivity) getActivity()).intentToGoogleConnect(false);
        }

        @OnClick(R.id.login_button)
        public void onClickLoginButton() {
            publishLoginEvent("none");

            // Each tap starts a new task; the debouncing listener suppresses only rapid repeat
            // taps.
            LoginTask loginTask = new LoginTask(LoginDialogFragment.this);
            loginTask.execute();
        }

        @OnClick(R.id.forget_password)
        public void onClickForgetPassword() {
            Logger.publishEvent("/tap/login/forget/");

            // The password reset page opens in WebViewActivity, passed through the URL extra.
            String urlString = "https://www.shop.example/user/password/reset/";
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("URL", urlString);
            startActivity(intent);
        }

        private void publishLoginEvent(String type) {
            HashMap<String, String> attrs = new HashMap<>();
            attrs.put("type", type);
            Logger.publishEvent("/tap/login/", null, attrs);
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroy() {
            // After userSession is cleared, a LoginTask that completes later throws inside
            // onPostExecute and takes its error path.
            userSession = null;
            Util.cleanupViewFromActivity(getActivity());
            super.onDestroy();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The null check guards against a view that was never bound and against the second
            // unbind, which throws.
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
        }

        /**
         * Shows the response's message text; if the response is null or has no message, the
         * exception is only printed and nothing is shown.
         */
        private void showErrorMessage(JSONObject errorResponseJsonObject) {
            try {
                String msg = errorResponseJsonObject.getString("message");
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
