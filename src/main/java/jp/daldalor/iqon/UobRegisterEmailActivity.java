/*
 * Email registration screen. It checks the address as the user types, prefills it from a device
 * account when allowed, and sends it to the server. Each text change clears any shown error and
 * swaps between an enabled and a disabled register button according to Util.isValidEmail. On
 * create it asks for the GET_ACCOUNTS permission; once granted, bindDeviceEmail fills in the first
 * Google account name that looks like an email address. A register click posts the address through
 * UserService over https with the session key. Success shows a finish image and closes after two
 * seconds, while any failure shows an error under the field. Cancel and back both log the same
 * close event.
 */
package jp.daldalor.iqon;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.regex.Pattern;

import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.PermissionUtil;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * UOB用のメールアドレス登録画面クラス
 */
public class UobRegisterEmailActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognize the accounts permission
     * reply.
     */
    private static final int REQUEST_ACCOUNTS_PERMISSION = 11;
    /**
     * Delay in milliseconds between showing the finish image and closing the screen.
     */
    private static final int DELAYED_ACTIVITY_FINISH = 2000;

    @BindView(R.id.register_popup_layout) LinearLayout registerPopupLayout;
    @BindView(R.id.email_form_layout) TextInputLayout emailFormLayout;
    @BindView(R.id.email_form) AppCompatEditText emailForm;
    @BindView(R.id.enabled_register_button) AppCompatTextView enabledRegisterButton;
    @BindView(R.id.disabled_register_button) AppCompatTextView disabledRegisterButton;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.finish_image) AppCompatImageView finishImage;

    private UserSession userSession;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uob_register_email);

        ButterKnife.bind(this);
        userSession = new UserSession(getApplicationContext());

        Logger.publishPv("/uob_register_email/", userSession.getUserId());

        // The screen starts with the disabled button, and only valid input or a prefilled account
        // enables it.
        switchRequestButton(false);

        emailForm.addTextChangedListener(
                new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Any edit clears an existing error, so a stale server or validation
                        // message does not stay while the user types.
                        if (!TextUtils.isEmpty(emailFormLayout.getError())) {
                            emailFormLayout.setError("");
                        }

                        // Exactly one of the two buttons is visible. Only enabled_register_button
                        // is wired to onClickRegisterEmail.
                        switchRequestButton(Util.isValidEmail(s));
                    }

                    @Override public void afterTextChanged(Editable s) { }
                }
        );

        // Called after the watcher is attached, so a prefilled address also goes through the
        // watcher's validation.
        checkAccountsPermission();
    }

    @OnClick(R.id.enabled_register_button)
    public void onClickRegisterEmail() {

        // Validates again before sending and shows the local message instead of calling the
        // server.
        if (!Util.isValidEmail(emailForm.getText())) {
            emailFormLayout.setError(getString(R.string.uob_register_email_valid_message));
        } else {
            // The progress bar stays visible until either onResponse or onFailure hides it.
            progressBar.setVisibility(View.VISIBLE);

            // A new client is built for each click, using https and the current session key.
            RetrofitApiClient apiClient = new RetrofitApiClient
                    .Builder()
                    .schema("https")
                    .sessionKey(userSession.getSessionKey())
                    .build();

            apiClient.createService(UserService.class)
                    .registerEmail(userSession.getUserId(), emailForm.getText().toString())
                    .enqueue(
                            new Callback<JSONObject>() {
                                @Override
                                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {

                                    progressBar.setVisibility(View.GONE);
                                    try {
                                        // A non-successful response has its error body parsed and
                                        // its "message" shown. A parse failure or a missing key
                                        // throws and is handled below with the generic message.
                                        if (!response.isSuccessful()) {
                                            JSONObject error = apiClient.parseError(response);
                                            emailFormLayout.setError(error.getString("message"));
                                        } else {
                                            // Success is logged before the popup is replaced by
                                            // the finish image.
                                            Logger.publishEvent("/register/uob_register_email/", userSession.getUserId());

                                            showFinishImage();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        emailFormLayout.setError(getString(R.string.uob_register_error_message));
                                    }
                                }

                                @Override
                                public void onFailure(Call<JSONObject> call, Throwable t) {
                                    progressBar.setVisibility(View.GONE);
                                    emailFormLayout.setError(getString(R.string.uob_register_error_message));
                                }
                            }
                    );
        }
    }

    /**
     * Shows exactly one of the two buttons, so there is never both or neither.
     */
    private void switchRequestButton(boolean enableRequestFlag) {

        if (enableRequestFlag) {
            enabledRegisterButton.setVisibility(View.VISIBLE);
            disabledRegisterButton.setVisibility(View.GONE);
        } else {
            enabledRegisterButton.setVisibility(View.GONE);
            disabledRegisterButton.setVisibility(View.VISIBLE);
        }
    }

    private void showFinishImage() {
        registerPopupLayout.setVisibility(View.GONE);
        finishImage.setVisibility(View.VISIBLE);
        startAnimation(finishImage, R.anim.common_fadein);

        // Posted on the image view, so it runs on the UI thread after 2000 ms and then closes with
        // a fade transition.
        finishImage.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(R.anim.common_fadein, R.anim.common_fadeout);
                    }
                },
                DELAYED_ACTIVITY_FINISH);
    }

    private void startAnimation(@NonNull View view, int animId) {
        // Animations are loaded with the application context, not the activity.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), animId);
        view.startAnimation(animation);
    }

    @OnClick(R.id.cancel)
    public void onClickRegisterCancel() {
        // Cancel and back publish the same close event path.
        Logger.publishEvent("/close/uob_register_email/", userSession.getUserId());
        finish();
    }

    @Override
    public void onBackPressed() {
        Logger.publishEvent("/close/uob_register_email/", userSession.getUserId());
        super.onBackPressed();
    }

    private void checkAccountsPermission() {
        // When this check returns true the form is prefilled at once. Otherwise the permission is
        // requested and the answer arrives in onRequestPermissionsResult.
        if (PermissionUtil.hasAccountsPermission(this, R.string.accounts_permission_rationale)) {
            bindDeviceEmail();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{ Manifest.permission.GET_ACCOUNTS },
                    REQUEST_ACCOUNTS_PERMISSION
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_ACCOUNTS_PERMISSION:
                // Exactly one grant is expected because one permission was requested. An empty
                // array from an interrupted request counts as denied and shows the toast.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bindDeviceEmail();
                } else {
                    Toast.makeText(this, R.string.accounts_permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * デバイスからアドレスを取得しフォームにセットする
     */
    public void bindDeviceEmail() {
        try {
            // The permission is checked again here because this public method can be reached
            // without going through the request flow.
            if (ActivityCompat
                    .checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {

                Pattern pattern = Patterns.EMAIL_ADDRESS;
                // Only "com.google" accounts are searched. The first one whose name matches
                // Patterns.EMAIL_ADDRESS fills the form and ends the search.
                Account[] accounts = AccountManager
                        .get(getApplicationContext())
                        .getAccountsByType("com.google");

                for (Account account : accounts) {

                    if (pattern.matcher(account.name).matches()) {
                        emailForm.setText(account.name);
                        switchRequestButton(true);

                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the account lookup is only printed, and the form is left
            // unchanged.
            e.printStackTrace();
        }
    }
}
