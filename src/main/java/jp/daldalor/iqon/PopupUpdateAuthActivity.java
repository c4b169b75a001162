/*
 * Asks a user to add an email address, a Facebook link or a Twitter link to their account, and
 * closes itself once any of these is present. Each of the three buttons logs a tap, sets
 * startedIntentFlag and opens the matching screen. When the user comes back, onResume sees the
 * flag, hides the contents behind the loading view and calls User.find for the current user.
 * receiveUser handles the LoadUserV2Event that comes through the bus: it restores the contents
 * and, if the user now has any of the three, calls ignorePopupUpdateAuth on the controller and
 * finishes. The bus subscription lasts only from onResume to onPause.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.PopupUpdateAuthController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.LoadUserV2Event;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.v2.User;

public class PopupUpdateAuthActivity extends AppCompatActivity {
    @BindView(R.id.popup_update_auth_contents)
    ScrollView popupUpdateAuthContents;
    @BindView(R.id.loading)
    RelativeLayout loadingImage;

    private UserSession userSession;
    /**
     * Marks that one of the linking screens was opened, so the next onResume reloads the user
     * once.
     */
    private boolean startedIntentFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_update_auth);

        ButterKnife.bind(this);
        userSession = new UserSession(getApplicationContext());
        Logger.publishEvent("/popup_update_auth/", userSession.getUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity subscribes before User.find runs below and unsubscribes in onPause, so
        // events only reach it while it is in the foreground.
        BusHolder.get().register(PopupUpdateAuthActivity.this);

        if (startedIntentFlag) {
            loadingImage.setVisibility(View.VISIBLE);
            popupUpdateAuthContents.setVisibility(View.GONE);
            User.find(userSession.getUserId(), userSession);
            // Cleared right away so later resumes without a new tap don't reload the user.
            startedIntentFlag = false;
        }
    }

    @Override
    protected void onPause() {
        BusHolder.get().unregister(this);
        super.onPause();
    }


    @Subscribe
    public void receiveUser(LoadUserV2Event loadUserV2Event) {
        loadingImage.setVisibility(View.GONE);
        popupUpdateAuthContents.setVisibility(View.VISIBLE);
        User user = loadUserV2Event.getUser();

        // 認証済みに変わっていた場合はActivityを終了させる
        if (user.getHasEmailFlag() || user.getFbId() != null || user.getTwId() != null) {
            PopupUpdateAuthController popupUpdateAuthController = new PopupUpdateAuthController(getApplicationContext());
            popupUpdateAuthController.ignorePopupUpdateAuth();
            finish();
        }
    }


    @OnClick(R.id.popup_update_auth_email_button)
    public void onClickUpdateEmailButton() {
        Logger.publishEvent("/tap/popup_update_auth/email/", userSession.getUserId());
        // Set before startActivity so the onResume that follows the return from that screen
        // triggers the reload.
        startedIntentFlag = true;
        Intent intentModifyEmailPass = new Intent(PopupUpdateAuthActivity.this, UserPreferenceEmailPasswordActivity.class);
        startActivity(intentModifyEmailPass);
    }

    @OnClick(R.id.popup_update_auth_facebook_button)
    public void onClickUpdateFacebookButton() {
        Logger.publishEvent("/tap/popup_update_auth/facebook/", userSession.getUserId());
        startedIntentFlag = true;
        Intent intentSocialConnectWithFacebookActivity = new Intent(PopupUpdateAuthActivity.this, SocialConnectWithFacebookActivity.class);
        intentSocialConnectWithFacebookActivity.putExtra("MODE", SocialConnectWithFacebookActivity.Mode.CONNECT);
        startActivity(intentSocialConnectWithFacebookActivity);
    }

    @OnClick(R.id.popup_update_auth_twitter_button)
    public void onClickUpdateTwitterButton() {
        Logger.publishEvent("/tap/popup_update_auth/twitter/", userSession.getUserId());
        startedIntentFlag = true;
        Intent intentSocialConnectWithTwitterActivity = new Intent(PopupUpdateAuthActivity.this, SocialConnectWithTwitterActivity.class);
        intentSocialConnectWithTwitterActivity.putExtra("MODE", SocialConnectWithTwitterActivity.Mode.CONNECT);
        startActivity(intentSocialConnectWithTwitterActivity);
    }

    @OnClick(R.id.popup_update_auth_not_register_button)
    public void onClickNotRegisterButton() {
        // Goes through onBackPressed so this button is also logged as the back-key event.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Logger.publishEvent("/tap/popup_update_auth/back_key/", userSession.getUserId());
        super.onBackPressed();
    }
}
