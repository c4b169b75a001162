/*
 * Runs one Twitter operation, chosen by the serializable "MODE" extra, behind a loading popup, and
 * finishes itself when that operation ends or fails. Share modes go straight to the tweet
 * composer, with a downloaded image attached on older Android versions. Login, connect and
 * disconnect first need a Twitter session: either an active one or one obtained through the auth
 * client, whose result comes back through onActivityResult. The session is then used to fetch the
 * user's profile, which drives a connect/disconnect task or a connected-account check. The check's
 * answer arrives as a bus event, which either starts a login task or returns the profile to the
 * caller.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.otto.Subscribe;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.SocialConnectType;
import jp.daldalor.iqon.events.CheckConnectedSnsEvent;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.tasks.CheckConnectedSnsTask;
import jp.daldalor.iqon.tasks.SocialConnectTask;
import jp.daldalor.iqon.tasks.SocialLoginTask;

import retrofit.http.GET;
import retrofit.http.Query;

public class SocialConnectWithTwitterActivity extends AppCompatActivity {
    /**
     * Request code for the tweet composer; onActivityResult matches it to log a finished share and
     * close.
     */
    private static final int TWEET_REQUEST_CODE = 150;

    private UserSession userSession;
    private String shareText;
    private String setId;
    private String setTitle;
    private String imageUrl;

    private boolean fromSignUpFlag;
    /**
     * Profile of the authorized Twitter user, set only after the users/show call succeeds; the bus
     * handler treats null as an error.
     */
    private CustomUser customUser;

    private TwitterAuthClient twitterAuthClient;

    /**
     * Read once from the intent in onCreate; every later branch (share text, which task runs after
     * authorization) depends on it.
     */
    private Mode currentMode;

    public enum Mode {
        CONNECT, DISCONNECT, LOGIN, PUBLISH_SHARE, SHARE
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.popup_loading);

        findViewById(R.id.popup_loading).setVisibility(View.VISIBLE);

        this.userSession = new UserSession(this.getApplicationContext());

        final Intent intent = this.getIntent();
        // Assumes the caller always supplies "MODE"; a missing extra leaves this null and the
        // switch below throws.
        this.currentMode = (Mode) intent.getSerializableExtra("MODE");
        this.fromSignUpFlag = intent.getBooleanExtra("FROM_SIGN_UP", false);

        this.twitterAuthClient = new TwitterAuthClient();

        switch (this.currentMode) {
            case PUBLISH_SHARE:
            case SHARE:
                this.shareText = intent.getStringExtra("TEXT");
                this.setId = intent.getStringExtra("SET_ID");
                this.setTitle = intent.getStringExtra("SET_TITLE");
                this.imageUrl = intent.getStringExtra("IMAGE_URL");

                this.executeShare();
                break;

            case LOGIN:
            case CONNECT:
                // Clearing any stored session first means login and connect always go through a
                // fresh authorization instead of reusing the last account.
                Twitter.getSessionManager().clearActiveSession();
                this.startAuthorize();
                break;

            case DISCONNECT:
                // Disconnect reuses an existing session when there is one; otherwise it authorizes
                // first and continues from onActivityResult with the mode still DISCONNECT.
                final TwitterSession session = Twitter.getSessionManager().getActiveSession();
                if (session != null) {
                    this.executeAction(session);
                } else {
                    this.startAuthorize();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        this.userSession = null;
        this.shareText = null;
        this.setId = null;
        this.setTitle = null;
        this.imageUrl = null;
        this.twitterAuthClient = null;
        this.currentMode = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bus is registered only between onResume and onPause, so CheckConnectedSnsEvent
        // reaches this activity only while it is in the foreground.
        BusHolder.get().register(this);
    }

    @Override
    protected void onPause() {
        BusHolder.get().unregister(this);
        super.onPause();
    }

    private void startAuthorize() {
        this.twitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(final com.twitter.sdk.android.core.Result<TwitterSession> result) {
                // do nothing
            }

            @Override
            public void failure(final TwitterException e) {
                ThrowableExtension.printStackTrace(e);
                SocialConnectWithTwitterActivity.this.showToast(SocialConnectWithTwitterActivity.this.getString(R.string.twitter_auth_cancel));
                SocialConnectWithTwitterActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 140 are forwarded to the auth client so it can complete the
        // session before the active session is read below.
        if (requestCode == 140) {
            this.twitterAuthClient.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_OK) {
                final TwitterSession session = Twitter.getSessionManager().getActiveSession();
                // Any result code other than RESULT_OK closes the activity without a toast.
                this.executeAction(session);
            } else {
                this.finish();
            }
        } else if (requestCode == TWEET_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Logger.publishEvent("/social/share/finish/twitter/", this.userSession.getUserId());
            }
            // The activity closes whether the tweet was posted or cancelled; only RESULT_OK is
            // logged as a finished share.
            this.finish();
        }
    }

    private void executeShare() {
        String tweetText;
        if (this.currentMode == Mode.PUBLISH_SHARE) {
            // Publish-share builds its tweet text from the set id and title; plain share uses the
            // "TEXT" extra unchanged.
            tweetText = Util.getSetsPublishShareString(this, this.setId, this.setTitle, "twitter");
        } else {
            tweetText = this.shareText;
        }

        // The image is attached only below Android N; from N on, and whenever there is no image
        // URL, a text-only composer is opened even if an image URL was passed.
        if (this.imageUrl != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.executeShareWithImage(tweetText, this.imageUrl);
        } else {
            final Intent intent = new TweetComposer.Builder(this)
                    .text(tweetText)
                    .createIntent();
            this.startActivityForResult(intent, TWEET_REQUEST_CODE);
        }
    }

    private void executeShareWithImage(final String tweetText, final String imageUrl) {
        final AsyncTask<Void, Void, Bitmap> fetchBitmapTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(final Void... params) {
                // Any download error is swallowed and yields null, so the composer still opens.
                Bitmap result = null;
                try {
                    result = ImageViewUpdater.getBitmapFromURL(SocialConnectWithTwitterActivity.this, imageUrl);
                } catch (final Exception ignored) {
                    // do nothing
                }
                return result;
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                // The bitmap is written as a JPEG at quality 100 to a fixed cache file name, so
                // each share overwrites the previous image.
                final File file = new File(getExternalCacheDir(), "twitter_share_image.jpg");
                final Uri uri = Uri.fromFile(file);

                try {
                    final FileOutputStream outStream = new FileOutputStream(file);
                    try {
                        // If the download failed, the file is still created but left empty, and
                        // its Uri is still attached to the tweet.
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            outStream.flush();
                        }
                    } finally {
                        outStream.close();
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }

                // Runs on the UI thread after the download, so the composer is started only once
                // the file has been written or has failed.
                final Intent intent = new TweetComposer.Builder(SocialConnectWithTwitterActivity.this.getApplicationContext())
                        .text(tweetText)
                        .image(uri)
                        .createIntent();

                SocialConnectWithTwitterActivity.this.startActivityForResult(intent, TWEET_REQUEST_CODE);
            }
        };

        fetchBitmapTask.execute();
    }

    private void executeAction(final TwitterSession session) {
        final TwitterUserApiClient client = new TwitterUserApiClient(session);
        // Fetches the profile by the session's user id; the mode decides what happens with it, and
        // share modes never get here.
        client.getUserService().show(session.getUserId(), new com.twitter.sdk.android.core.Callback<User>() {
            @Override
            public void success(final com.twitter.sdk.android.core.Result<User> result) {
                SocialConnectWithTwitterActivity.this.customUser = new CustomUser(result.data);

                if (SocialConnectWithTwitterActivity.this.currentMode == Mode.LOGIN) {
                    // For login, the activity only asks whether this Twitter id is already linked;
                    // the answer arrives in receiveCheckConnectedSns.
                    final CheckConnectedSnsTask task = new CheckConnectedSnsTask(CheckConnectedSnsTask.Mode.TWITTER, String.valueOf(SocialConnectWithTwitterActivity.this.customUser.getId()));
                    task.execute();
                } else if (SocialConnectWithTwitterActivity.this.currentMode == Mode.CONNECT) {
                    final SocialConnectTask task = new SocialConnectTask(SocialConnectWithTwitterActivity.this, true);
                    task.setMode("twitter");
                    task.setSocialId(String.valueOf(SocialConnectWithTwitterActivity.this.customUser.getId()));
                    // Connect sends the screen name along with the id; disconnect below sends only
                    // the id and passes false instead of true.
                    task.setTwScreenName(SocialConnectWithTwitterActivity.this.customUser.getScreenName());
                    task.execute();
                } else if (SocialConnectWithTwitterActivity.this.currentMode == Mode.DISCONNECT) {
                    final SocialConnectTask task = new SocialConnectTask(SocialConnectWithTwitterActivity.this, false);
                    task.setMode("twitter");
                    task.setSocialId(String.valueOf(SocialConnectWithTwitterActivity.this.customUser.getId()));
                    task.execute();
                }
            }

            @Override
            public void failure(final TwitterException e) {
                ThrowableExtension.printStackTrace(e);
                SocialConnectWithTwitterActivity.this.showToast(SocialConnectWithTwitterActivity.this.getString(R.string.twitter_auth_error));
                SocialConnectWithTwitterActivity.this.finish();
            }
        });
    }

    @Subscribe
    public void receiveCheckConnectedSns(final CheckConnectedSnsEvent event) {
        // An unsuccessful check, or an event that arrives before the profile is known, shows the
        // auth error and closes.
        if (event.isSuccess() && this.customUser != null) {
            if (event.isConnected()) {
                // ログインタスク
                final SocialLoginTask task = new SocialLoginTask(this);
                task.setMode("twitter");
                task.setSocialId(String.valueOf(this.customUser.getId()));
                task.setTwScreenName(this.customUser.getScreenName());
                task.execute();

                // An already linked account is logged in directly; when the caller came from
                // sign-up, a toast tells the user that the SNS id already exists.
                if (this.fromSignUpFlag) {
                    this.showToast(this.getString(R.string.message_for_sns_id_present));
                }
            } else {
                // 呼び出しもとへのデータ受け渡し
                final Intent data = new Intent();
                final Bundle bundle = new Bundle();
                // An unlinked account is handed back to the caller with result code 4, so it can
                // continue registration with this Twitter profile.
                bundle.putString("SNS_ID", String.valueOf(this.customUser.getId()));
                bundle.putSerializable("SNS_TYPE", SocialConnectType.TWITTER);
                bundle.putString("TW_SCREEN_NAME", this.customUser.getScreenName());
                bundle.putString("SNS_NAME", this.customUser.getName());
                // SNS_URL is added only when a resized profile image URL could be derived.
                if (this.customUser.getBiggerProfileImageURL() != null) {
                    bundle.putString("SNS_URL", this.customUser.getBiggerProfileImageURL());
                }
                data.putExtras(bundle);

                this.setResult(4, data);
                this.finish();
            }
        } else {
            this.showToast(this.getString(R.string.twitter_auth_error));
            this.finish();
        }
    }

    private void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps only the profile fields this activity passes on, with the image URL already turned
     * into the unsized form.
     */
    private static class CustomUser {
        private long id;
        private String name;
        private String screenName;
        private String biggerProfileImageURL;

        public CustomUser(final User user) {
            this.id = user.getId();
            this.name = user.name;
            this.screenName = user.screenName;
            this.biggerProfileImageURL = this.toResizedURL(user.profileImageUrl);
        }

        public long getId(){
            return this.id;
        }
        public String getName(){
            return this.name;
        }
        public String getScreenName(){
            return this.screenName;
        }
        public String getBiggerProfileImageURL(){
            return this.biggerProfileImageURL;
        }

        /**
         * プロフィール画像URLから最後の"_"以降、拡張子の前までのサイズ指定部分を取り除く
         *
         * @param originalURL オリジナルのURL
         */
        private String toResizedURL(@NonNull final String originalURL) {
            final int index = originalURL.lastIndexOf("_");
            final int suffixIndex = originalURL.lastIndexOf(".");
            final String url = originalURL.substring(0, index);
            return url + originalURL.substring(suffixIndex);
        }
    }

    /**
     * GET /1.1/users/show.json をuser_id指定で呼び出すためのサービス
     */
    interface UserService {
        /**
         * Relative endpoint path resolved by TwitterApiClient; the user id is sent as the user_id
         * query parameter and the result is delivered asynchronously to the callback.
         */
        @GET("/1.1/users/show.json")
        void show(@Query("user_id") long userId, com.twitter.sdk.android.core.Callback<User> cb);
    }

    /**
     * Builds its services from the given session, so the users/show request is made as the
     * authorized user.
     */
    private static class TwitterUserApiClient extends TwitterApiClient {
        public TwitterUserApiClient(final TwitterSession session) {
            super(session);
        }

        public UserService getUserService() {
            return this.getService(UserService.class);
        }
    }
}
