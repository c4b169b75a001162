/*
 * Logs in through the LINE SDK, fetches the user's profile and uses its mid as the social id for
 * the action chosen by the MODE extra. Login and profile results arrive in SDK listeners. On
 * failure, each listener posts its toast and finish through a static Handler, while on success it
 * calls fetchMyProfile and executeAction directly. LOGIN mode then waits on the bus for a
 * CheckConnectedSnsEvent, received only between onResume and onPause, and either runs a social
 * login or returns the profile to the caller.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.api.ApiRequestFutureListener;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;
import jp.line.android.sdk.model.Profile;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.enums.SocialConnectType;
import jp.daldalor.iqon.events.CheckConnectedSnsEvent;
import jp.daldalor.iqon.tasks.CheckConnectedSnsTask;
import jp.daldalor.iqon.tasks.SocialConnectTask;
import jp.daldalor.iqon.tasks.SocialLoginTask;

public class SocialConnectWithLineActivity extends AppCompatActivity {

    public enum Mode {

        CONNECT,
        DISCONNECT,
        LOGIN

    }

    /**
     * Static and created when the class is initialised, so it posts to that thread's looper; it
     * moves toasts and finish out of the SDK listeners.
     */
    private static Handler handler = new Handler();
    /**
     * Taken from LineSdkContextManager in onCreate; it supplies the auth manager for login and the
     * API client for the profile request.
     */
    private LineSdkContext sdkContext;

    /**
     * Set only when the profile request succeeds; its mid is the social id, and the bus handler
     * treats null as a failed check.
     */
    private Profile profile;

    private Mode currentMode;
    private boolean fromSignUpFlag; // サインアップ画面からかどうかのフラグ

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A loading popup stays visible while login and the profile fetch run.
        setContentView(R.layout.popup_loading);
        findViewById(R.id.popup_loading).setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        currentMode = (Mode) intent.getSerializableExtra("MODE");
        fromSignUpFlag = intent.getBooleanExtra("FROM_SIGN_UP", false);

        this.sdkContext = LineSdkContextManager.getSdkContext();

        startAuthorize();

    }

    private void startAuthorize() {

        LineAuthManager authManager = sdkContext.getAuthManager();
        // Login starts for this activity, and its outcome is delivered to the listener registered
        // below.
        LineLoginFuture loginFuture = authManager.login(SocialConnectWithLineActivity.this);

        loginFuture.addFutureListener(new LineLoginFutureListener() {
            @Override
            public void loginComplete(LineLoginFuture future) {

                // SUCCESS continues to the profile fetch, CANCELED shows the cancel toast, and
                // every other state is treated as an error.
                switch (future.getProgress()) {
                    case SUCCESS:
                        fetchMyProfile();
                        break;
                    case CANCELED:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.line_auth_cancel));
                                finish();
                            }
                        });
                        break;
                    default:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.line_auth_error));
                                finish();
                            }
                        });
                        break;
                }

            }
        });

    }

    private void fetchMyProfile() {

        ApiClient apiClient = sdkContext.getApiClient();
        // The profile request follows a successful login; any status other than SUCCESS ends with
        // the error toast.
        apiClient.getMyProfile(new ApiRequestFutureListener<Profile>() {
            @Override
            public void requestComplete(ApiRequestFuture<Profile> future) {
                switch (future.getStatus()) {
                    case SUCCESS:
                        profile = future.getResponseObject();
                        executeAction();
                        break;
                    default:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.line_auth_error));
                                finish();
                            }
                        });
                        break;
                }
            }
        });

    }

    private void executeAction() {
        // LOGIN waits for the bus event; CONNECT passes true and DISCONNECT passes false to
        // SocialConnectTask, and neither branch finishes this activity here.
        if (this.currentMode == Mode.LOGIN) {
            // ログインモードの場合、Line IDが登録されているか確認
            CheckConnectedSnsTask checkConnectedSnsTask = new CheckConnectedSnsTask(CheckConnectedSnsTask.Mode.LINE, this.profile.mid);
            checkConnectedSnsTask.execute();
        } else {
            // それ以外のモードの場合
            if (this.currentMode == Mode.CONNECT) {
                // 連携モードの場合、連携タスクを実行する
                SocialConnectTask task = new SocialConnectTask(this, true);
                task.setMode("line");
                task.setSocialId(this.profile.mid);
                task.execute();
            } else if (this.currentMode == Mode.DISCONNECT) {
                // 解除モードの場合、解除タスクを実行する
                SocialConnectTask task = new SocialConnectTask(this, false);
                task.setMode("line");
                task.setSocialId(this.profile.mid);
                task.execute();
            }
        }
    }

    /**
     * ソーシャルIDのチェック完了時に呼び出されるメソッド
     */
    @Subscribe
    public void receiveCheckConnectedSns(CheckConnectedSnsEvent event) {

        // A successful check without a fetched profile is handled like a failed check.
        if (event.isSuccess() && this.profile != null) {
            if (event.isConnected()) {
                // SNS IDが登録されている場合、ソーシャルログインタスクを呼び出す
                SocialLoginTask socialLoginTask = new SocialLoginTask(this);
                socialLoginTask.setMode("line");
                // String.valueOf returns a non-null mid unchanged, so this passes the same id as
                // the other tasks.
                socialLoginTask.setSocialId(String.valueOf(this.profile.mid));
                socialLoginTask.execute();

                if (this.fromSignUpFlag) {
                    showToast(getString(R.string.message_for_sns_id_present));
                }

            } else {
                // SNS IDが登録されていない場合、SNS IDと名前を遷移元に返す
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("SNS_ID", this.profile.mid);
                bundle.putSerializable("SNS_TYPE", SocialConnectType.LINE);
                bundle.putString("SNS_NAME", this.profile.displayName);
                // SNS_URL is added only for a non-empty picture URL, and no EMAIL key is returned
                // from this activity.
                if (!this.profile.pictureUrl.isEmpty()) {
                    bundle.putString("SNS_URL", this.profile.pictureUrl);
                }
                returnIntent.putExtras(bundle);
                // Result code 4 carries SNS_ID, SNS_TYPE, SNS_NAME and, when present, SNS_URL back
                // to the caller.
                this.setResult(4, returnIntent);
                this.finish();
            }
        } else {
            showToast(getString(R.string.line_auth_error));
            finish();
        }

    }

    private void showToast(String value) {
        // Uses a short toast, where the other sign-in activities use long ones.
        Toast toast = Toast.makeText(this, value, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        // Releases the mode and SDK context references once the activity is destroyed.
        this.currentMode = null;
        this.sdkContext = null;
        super.onDestroy();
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

}
