/*
 * Signs the user in with Google, asking for the email scope, and acts on the account id according
 * to the MODE extra, finishing on any failure. onCreate tries a silent sign-in first and falls
 * back to the interactive sign-in screen, whose result comes back through onActivityResult. Both
 * routes meet in handleSignInResult, which calls socialConnect. LOGIN mode then waits on the bus
 * for a CheckConnectedSnsEvent, received only between onResume and onPause. That event leads
 * either to a social login or to revoking the Google grant and returning the profile to the
 * caller.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.squareup.otto.Subscribe;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.enums.SocialConnectType;
import jp.daldalor.iqon.events.CheckConnectedSnsEvent;
import jp.daldalor.iqon.tasks.CheckConnectedSnsTask;
import jp.daldalor.iqon.tasks.SocialConnectTask;
import jp.daldalor.iqon.tasks.SocialLoginTask;

public class SocialConnectWithGoogleActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    public enum Mode {

        CONNECT,
        DISCONNECT,
        LOGIN

    }

    /**
     * Built with enableAutoManage, so the client follows this activity's lifecycle and reports
     * unresolved connection failures to onConnectionFailed.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Set by handleSignInResult on success; socialConnect and the bus handler read its id, name,
     * photo and email from it.
     */
    private GoogleSignInAccount account;
    private Mode currentMode;
    private boolean fromSignUpFlag; // サインアップ画面からかどうかのフラグ

    /**
     * Request code that lets onActivityResult pick out the sign-in result; results with any other
     * code are ignored.
     */
    private static final int RC_SIGN_IN = 9000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A loading popup stays visible while sign-in runs, since the activity has no other
        // content.
        setContentView(jp.daldalor.iqon.R.layout.popup_loading);
        findViewById(R.id.popup_loading).setVisibility(View.VISIBLE);

        this.currentMode = (Mode) getIntent().getSerializableExtra("MODE");
        this.fromSignUpFlag = getIntent().getBooleanExtra("FROM_SIGN_UP", false);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        this.googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(SocialConnectWithGoogleActivity.this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // When cached credentials give an immediate result, it is handled at once; otherwise the
        // interactive sign-in screen is started rather than waiting on the pending result.
        OptionalPendingResult<GoogleSignInResult> result = Auth.GoogleSignInApi.silentSignIn(this.googleApiClient);
        if (result.isDone()) {
            GoogleSignInResult signInResult = result.get();
            handleSignInResult(signInResult);
        } else {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(this.googleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Any connection failure the auto-managed client cannot resolve ends the activity with the
        // auth error.
        showToast(getString(R.string.google_auth_error));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The result is read from data even when the user backed out; it then reports failure,
            // and handleSignInResult shows the cancel toast.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // Every failed result shows the cancel message, whatever the cause; a success without an
        // account shows the error message instead.
        if (result.isSuccess()) {
            this.account = result.getSignInAccount();
            if (this.account == null) {
                showToast(getString(R.string.google_auth_error));
                finish();
            } else {
                socialConnect();
            }
        } else {
            showToast(getString(R.string.google_auth_cancel));
            finish();
        }
    }

    // アクセス権限の解除
    private void revokeAccess() {
        try {
            // The revoke outcome is ignored and exceptions are only printed, so the caller
            // receives the profile whether or not revocation worked.
            Auth.GoogleSignInApi.revokeAccess(this.googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bus registration is limited to the foreground, so the check result is only handled while
        // this activity is resumed.
        BusHolder.get().register(this);
    }

    @Override
    protected void onPause() {
        BusHolder.get().unregister(this);
        super.onPause();
    }

    private void socialConnect() {
        // LOGIN waits for the bus event; CONNECT passes true and DISCONNECT passes false to
        // SocialConnectTask, and neither branch finishes this activity here.
        if (this.currentMode == Mode.LOGIN) {
            // ログインモードの場合、Google IDが登録されているか確認
            CheckConnectedSnsTask checkConnectedSnsTask = new CheckConnectedSnsTask(CheckConnectedSnsTask.Mode.GOOGLE, this.account.getId());
            checkConnectedSnsTask.execute();
        } else {
            // それ以外のモードの場合
            if (this.currentMode == Mode.CONNECT) {
                // 連携モードの場合、連携タスクを実行する
                SocialConnectTask task = new SocialConnectTask(this, true);
                task.setMode("google");
                task.setSocialId(this.account.getId());
                task.execute();
            } else if (this.currentMode == Mode.DISCONNECT) {
                // 解除モードの場合、解除タスクを実行する
                SocialConnectTask task = new SocialConnectTask(this, false);
                task.setMode("google");
                task.setSocialId(this.account.getId());
                task.execute();
            }
        }
    }

    /**
     * ソーシャルIDのチェック完了時に呼び出されるメソッド
     */
    @Subscribe
    public void receiveCheckConnectedSns(CheckConnectedSnsEvent event) {

        // A successful check without a signed-in account is handled like a failed check.
        if (event.isSuccess() && this.account != null) {
            if (event.isConnected()) {
                // SNS IDが登録されている場合、ソーシャルログインタスクを呼び出す
                SocialLoginTask socialLoginTask = new SocialLoginTask(this);
                socialLoginTask.setMode("google");
                socialLoginTask.setSocialId(this.account.getId());
                socialLoginTask.execute();

                if (this.fromSignUpFlag) {
                    showToast(getString(R.string.message_for_sns_id_present));
                }

            } else {
                // SNS IDが登録されていない場合、SNS IDと名前を遷移元に返す
                revokeAccess();

                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("SNS_ID", this.account.getId());
                bundle.putSerializable("SNS_TYPE", SocialConnectType.GOOGLE);
                bundle.putString("SNS_NAME", this.account.getDisplayName());

                // The photo URL and email are added only when present, so the caller may find
                // SNS_URL or EMAIL missing.
                if (this.account.getPhotoUrl() != null) {
                    bundle.putString("SNS_URL", this.account.getPhotoUrl().toString());
                }

                if (this.account.getEmail() != null) {
                    bundle.putString("EMAIL", this.account.getEmail());
                }

                returnIntent.putExtras(bundle);
                // Result code 4 carries the profile back to the caller.
                this.setResult(4, returnIntent);
                this.finish();
            }
        } else {
            showToast(getString(R.string.google_auth_error));
            finish();
        }

    }

    /**
     * Shows a long toast on this activity's context.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

}
