/*
 * Runs one Facebook operation chosen by the MODE extra: it either shows a link share dialog or
 * logs in to read the user's id, name and email, and it finishes itself when done or on failure.
 * Both paths register callbacks on the one CallbackManager. onActivityResult feeds the SDK's
 * returned result into that manager, which fires those callbacks. After login, CONNECT and
 * DISCONNECT hand the Facebook id to SocialConnectTask. LOGIN runs CheckConnectedSnsTask and waits
 * for its CheckConnectedSnsEvent on the bus, which can only reach this activity between onResume
 * and onPause.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.SocialConnectType;
import jp.daldalor.iqon.events.CheckConnectedSnsEvent;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.tasks.CheckConnectedSnsTask;
import jp.daldalor.iqon.tasks.SocialConnectTask;
import jp.daldalor.iqon.tasks.SocialLoginTask;

import org.json.JSONObject;

public class SocialConnectWithFacebookActivity extends AppCompatActivity {

    /**
     * PUBLISH_SHARE and SHARE take the share path in onCreate; CONNECT, DISCONNECT and LOGIN take
     * the login path and differ only in executeRequest.
     */
    public enum Mode {

        CONNECT,
        DISCONNECT,
        LOGIN,
        PUBLISH_SHARE,
        SHARE

    }

    /**
     * Created in onCreate before either path registers its callbacks, and used by onActivityResult
     * to route SDK results back to them.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private UserSession userSession;

    /**
     * Read from the intent only in the two share modes: setId and setTitle build the PUBLISH_SHARE
     * link and text, while shareUrl and shareDescription are posted as given in SHARE mode.
     */
    private String setId;
    private String setTitle;
    private String shareUrl;
    private String shareDescription;

    private Mode currentMode;
    private boolean fromSignUpFlag; // サインアップ画面からかどうかのフラグ

    /**
     * Target for Gson when parsing the Graph me response: the field names match the requested JSON
     * keys id, name and email, and a key absent from the response leaves its field null.
     */
    private static class GraphUser {

        public String id;
        public String name;
        public String email;

        public GraphUser(String id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
        }

    }

    /**
     * Set only once the Graph response parses; executeRequest and receiveCheckConnectedSns read
     * its fields, and the bus handler treats null as a failed check.
     */
    private GraphUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing MODE extra leaves currentMode null, which takes the login branch below and
        // then matches no case in executeRequest.
        currentMode = (Mode) intent.getSerializableExtra("MODE");
        fromSignUpFlag = intent.getBooleanExtra("FROM_SIGN_UP", false);
        userSession = new UserSession(getApplicationContext());

        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        if (currentMode == Mode.PUBLISH_SHARE || currentMode == Mode.SHARE) {
            this.setId = intent.getStringExtra("SET_ID");
            this.setTitle = intent.getStringExtra("SET_TITLE");
            this.shareUrl = intent.getStringExtra("URL");
            this.shareDescription = intent.getStringExtra("DESCRIPTION");
            startShare();
        } else {
            startAuthorize();
        }

        // The activity shows only an empty FrameLayout; everything the user sees comes from the
        // Facebook dialogs and toasts.
        setContentView(new FrameLayout(getApplicationContext()));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means receiveCheckConnectedSns is only
        // reachable while the activity is in the foreground.
        BusHolder.get().register(this);
    }

    @Override
    protected void onPause() {
        BusHolder.get().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the references this activity holds once it is destroyed.
        callbackManager = null;
        shareDialog = null;
        userSession = null;
        setId = null;
        setTitle = null;
        shareUrl = null;
        shareDescription = null;
        currentMode = null;
        super.onDestroy();
    }

    /**
     * リンクシェア
     */
    private void startShare() {

        this.shareDialog = new ShareDialog(this);
        // The callback is registered before show, so the dialog's result, routed through
        // onActivityResult and callbackManager, reaches it; every outcome ends with finish.
        this.shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // A success with a null post id is still logged and finishes, but shows no sent
                // toast.
                if (result.getPostId() != null) {
                    showToast(getString(R.string.facebook_share_sent));
                }
                Logger.publishEvent("/social/share/finish/facebook/", userSession.getUserId());
                finish();
            }

            @Override
            public void onCancel() {
                showToast(getString(R.string.facebook_share_canceled));
                finish();
            }

            @Override
            public void onError(FacebookException e) {
                showToast(getString(R.string.facebook_share_error));
                e.printStackTrace();
                finish();
            }
        });

        if (currentMode == Mode.PUBLISH_SHARE) {
            // PUBLISH_SHARE builds the link from the fixed sets path, the set id and a facebook
            // source parameter, and fills the share template with the set title to use as the
            // description.
            String url = "http://www.app.example/sets/" + this.setId + "/?s=facebook";
            String contentTitle = String.format(getString(R.string.sets_publish_share_template), this.setTitle);
            executeShare(url, contentTitle);
        } else {
            executeShare(this.shareUrl, this.shareDescription);
        }

    }

    /**
     * description may be null when the SHARE extra is absent; url goes through Uri.parse and must
     * not be null.
     */
    private void executeShare(@NonNull String url, @Nullable String description) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentDescription(description)
                .setContentUrl(Uri.parse(url))
                .build();
        this.shareDialog.show(content);
    }

    /**
     * Facebook認証
     */
    private void startAuthorize() {

        // Login starts before the callback is registered; the result only comes back later through
        // onActivityResult, by which time the callback below is in place.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // On login success, a Graph me request made with the new access token fetches the
                // profile asynchronously, and its callback decides whether the flow continues.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        if (object == null) {
                            showToast(getString(R.string.facebook_auth_error));
                            finish();
                        } else {
                            Gson gson = new Gson();
                            // Gson copies the JSON keys onto GraphUser; a null object or a null
                            // parse result both end with the auth error.
                            user = gson.fromJson(object.toString(), GraphUser.class);

                            if (user != null) {
                                executeRequest();
                                // The Facebook session is logged out right after the id is handed
                                // on; the later steps read only the stored user fields.
                                LoginManager.getInstance().logOut();
                            } else {
                                showToast(getString(R.string.facebook_auth_error));
                                finish();
                            }
                        }

                    }
                });

                Bundle parameters = new Bundle();
                // Only these three fields are requested, matching the GraphUser fields.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                showToast(getString(R.string.facebook_auth_error));
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                showToast(getString(R.string.facebook_auth_error));
                exception.printStackTrace();
                finish();
            }
        });

    }

    private void executeRequest() {
        // LOGIN waits for the bus event; CONNECT passes true and DISCONNECT passes false to
        // SocialConnectTask, and neither branch finishes this activity here.
        if (this.currentMode == Mode.LOGIN) {
            // ログインモードの場合、Facebook IDが登録されているか確認
            CheckConnectedSnsTask checkConnectedSnsTask = new CheckConnectedSnsTask(CheckConnectedSnsTask.Mode.FACEBOOK, String.valueOf(user.id));
            checkConnectedSnsTask.execute();
        } else {
            // それ以外のモードの場合
            if (this.currentMode == Mode.CONNECT) {
                // 連携モードの場合、連携タスクを実行する
                SocialConnectTask task = new SocialConnectTask(this, true);
                task.setMode("facebook");
                task.setSocialId(user.id);
                task.execute();
            } else if (this.currentMode == Mode.DISCONNECT) {
                // 解除モードの場合、解除タスクを実行する
                SocialConnectTask task = new SocialConnectTask(this, false);
                task.setMode("facebook");
                task.setSocialId(user.id);
                task.execute();
            }
        }
    }

    /**
     * ソーシャルIDのチェック完了時に呼び出されるメソッド
     */
    @Subscribe
    public void receiveCheckConnectedSns(CheckConnectedSnsEvent event) {

        // A successful check with no parsed user is handled like a failed check.
        if (event.isSuccess() && user != null) {
            if (event.isConnected()) {
                // SNS IDが登録されている場合、ソーシャルログインタスクを呼び出す
                SocialLoginTask socialLoginTask = new SocialLoginTask(this);
                socialLoginTask.setMode("facebook");
                socialLoginTask.setSocialId(this.user.id);
                socialLoginTask.execute();

                // When started from sign-up, a toast tells the user the id is already registered
                // while the social login goes ahead.
                if (this.fromSignUpFlag) {
                    showToast(getString(R.string.message_for_sns_id_present));
                }

            } else {
                // SNS IDが登録されていない場合、SNS IDと名前を遷移元に返す
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("SNS_ID", this.user.id);
                bundle.putSerializable("SNS_TYPE", SocialConnectType.FACEBOOK);
                bundle.putString("SNS_NAME", this.user.name);

                // The picture link is built from the user id with the large picture type, so no
                // extra request is needed.
                String pictureUrl = "https://graph.facebook.com/" + this.user.id + "/picture?type=large";
                bundle.putString("SNS_URL", pictureUrl);

                // EMAIL is put even when null, so the key is present with a null value.
                bundle.putString("EMAIL", this.user.email);
                returnIntent.putExtras(bundle);
                // Result code 4 carries SNS_ID, SNS_TYPE, SNS_NAME, SNS_URL and EMAIL back to the
                // caller.
                this.setResult(4, returnIntent);
                this.finish();
            }
        } else {
            showToast(getString(R.string.facebook_auth_error));
            finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded to callbackManager; any other code, whatever the
        // mode or request code, shows the auth error toast and finishes.
        if (resultCode == RESULT_OK) {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            showToast(getString(R.string.facebook_auth_error));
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
