/*
 * Shows the signed-in user's mail and push notification switches and weather area spot, and sends
 * the switch states back when the screen stops. onResume registers on the event bus and, until a
 * user has loaded, asks User.find for the user. receiveUser fills the switches and the spot label
 * from the LoadUserEvent and sets userLoaded. Tapping a row only flips its switch on screen; once
 * userLoaded is true, onStop has updateNotificationStatus gather every switch into a
 * ChangedUserSettingInfo and pass it to User.updateUserSettingInfo. Two buttons open other
 * activities for choosing the area spot.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.LoadUserEvent;
import jp.daldalor.iqon.events.UpdateUserEvent;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.ChangedUserSettingInfo;
import jp.daldalor.iqon.models.User;

public class UserPreferenceNotificationActivity extends AppCompatActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.area_selected_spot)
    TextView areaSelectedSpot;

    @BindView(R.id.send_mail_notice_button)
    SwitchCompat sendMailNoticeStatus;

    @BindView(R.id.send_mail_follow_button)
    SwitchCompat sendMailFollowButton;

    @BindView(R.id.send_mail_sets_button)
    SwitchCompat sendMailSetsButton;

    @BindView(R.id.push_iqon_announce_button)
    SwitchCompat pushiQONAnnounceButton;

    @BindView(R.id.push_follow_button)
    SwitchCompat pushFollowButton;

    @BindView(R.id.push_sets_comment_button)
    SwitchCompat pushSetsCommentButton;

    @BindView(R.id.push_sets_like_button)
    SwitchCompat pushSetsLikeButton;

    @BindView(R.id.push_like_item_discount)
    SwitchCompat pushLikeItemDiscountButton;

    @BindView(R.id.push_small_stock)
    SwitchCompat pushSmallStockButton;

    @BindView(R.id.push_add_item_on_brand)
    SwitchCompat pushAddItemOnBrandButton;

    @BindView(R.id.push_store_news)
    SwitchCompat pushStoreNewsButton;

    @BindView(R.id.push_ask_like)
    SwitchCompat pushAskLikeButton;

    @BindView(R.id.push_ask_answer_like)
    SwitchCompat pushAskAnswerLikeButton;

    @BindView(R.id.push_ask_answered)
    SwitchCompat pushAskAnsweredButton;

    @BindView(R.id.push_ask_decide_best_answer)
    SwitchCompat pushAskDecideBestAnswerButton;

    @BindView(R.id.push_ask_check_best_answer)
    SwitchCompat pushAskCheckBestAnswerButton;

    @BindView(R.id.loading)
    RelativeLayout loadingImage;

    @BindView(R.id.notification_scroll_view)
    ScrollView notificationScrollView;

    /**
     * Created in onCreate and nulled in onDestroy; supplies the user id for logging and loading,
     * and is handed to the update call.
     */
    private UserSession userSession;

    /**
     * Set only by a successful LoadUserEvent; it stops repeat loads in onResume and gates sending
     * in onStop, so leaving before a load completes never sends the switches' initial layout
     * states.
     */
    private boolean userLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_preference_layout);
        ButterKnife.bind(this);

        // The loading overlay stays up until receiveUser hides it and reveals the scroll view.
        loadingImage.setVisibility(View.VISIBLE);

        userSession = new UserSession(getApplicationContext());

        // Logs a page view for this screen under the current user id.
        Logger.publishPv("/user/preference/notification/", userSession.getUserId());
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar and turn on the home button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.user_preference_modify_notice));
        }
        // The user is requested in onResume, after registering on the bus, until a load succeeds.
        // The result comes back as a LoadUserEvent and is handled only while this activity is
        // registered, between onResume and onPause.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles the configuration change itself
        // instead of being recreated; the toolbar is then readjusted through Util.
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Subscribe
    public void receiveUser(LoadUserEvent loadUserEvent) {
        // The overlay is hidden on failure too, leaving the switches in their layout states and
        // userLoaded false, so the next onResume retries the load.
        loadingImage.setVisibility(View.GONE);
        notificationScrollView.setVisibility(View.VISIBLE);
        if (loadUserEvent.isSuccess()) {
            loadNotificationStatus(loadUserEvent.getUser());
            // Set after the switches are filled, so onStop only ever sends states copied from a
            // loaded user or changed by taps.
            userLoaded = true;
            formatSendSpot(loadUserEvent.getUser().getPushWeatherSpotName());
        }
    }

    /**
     * Each flag goes to one switch; the pairings must match updateNotificationStatus, which reads
     * the same switches back, or a flag would be sent under the wrong setting.
     */
    private void loadNotificationStatus(User user) {

        // Setting the default value.
        sendMailNoticeStatus.setChecked(user.getSendMailNotificationFlag());
        sendMailFollowButton.setChecked(user.getSendMailFollowFlag());
        sendMailSetsButton.setChecked(user.getSendMailSetsFlag());

        pushiQONAnnounceButton.setChecked(user.getPushiQONAnnounceFlag());
        pushFollowButton.setChecked(user.getPushFollowNotificationFlag());
        pushSetsCommentButton.setChecked(user.getPushSetsCommentFlag());
        pushSetsLikeButton.setChecked(user.getPushSetsLikeFlag());
        pushLikeItemDiscountButton.setChecked(user.getPushItemDiscountFlag());
        pushSmallStockButton.setChecked(user.getPushSmallStockFlag());
        pushAddItemOnBrandButton.setChecked(user.getPushAddItemOnBrandFlag());
        pushStoreNewsButton.setChecked(user.getPushStoreNewsFlag());

        // For Ask
        pushAskLikeButton.setChecked(user.getPushAskLikeFlag());
        pushAskAnswerLikeButton.setChecked(user.getPushAskAnswerLikeFlag());
        pushAskAnsweredButton.setChecked(user.getPushAskAnsweredFlag());
        pushAskDecideBestAnswerButton.setChecked(user.getPushAskDecideBestAnswerFlag());
        pushAskCheckBestAnswerButton.setChecked(user.getPushAskCheckBestAnswerFlag());
    }

    /**
     * Sends all sixteen switch states every time, whether or not the user changed them.
     */
    private void updateNotificationStatus() {

        ChangedUserSettingInfo changedUserSettingInfo = new ChangedUserSettingInfo();

        changedUserSettingInfo.setSendMailNotificationFlag(sendMailNoticeStatus.isChecked());
        changedUserSettingInfo.setSendMailFollowFlag(sendMailFollowButton.isChecked());
        changedUserSettingInfo.setSendMailSetsFlag(sendMailSetsButton.isChecked());
        changedUserSettingInfo.setPushiQONAnnounceFlag(pushiQONAnnounceButton.isChecked());
        changedUserSettingInfo.setPushFollowNotificationFlag(pushFollowButton.isChecked());
        changedUserSettingInfo.setPushSetsCommentFlag(pushSetsCommentButton.isChecked());
        changedUserSettingInfo.setPushSetsLikeFlag(pushSetsLikeButton.isChecked());
        changedUserSettingInfo.setPushItemDiscountFlag(pushLikeItemDiscountButton.isChecked());
        changedUserSettingInfo.setPushSmallStockFlag(pushSmallStockButton.isChecked());
        changedUserSettingInfo.setPushAddItemOnBrandFlag(pushAddItemOnBrandButton.isChecked());
        changedUserSettingInfo.setPushStoreNewsFlag(pushStoreNewsButton.isChecked());

        // For Ask
        changedUserSettingInfo.setPushAskLike(pushAskLikeButton.isChecked());
        changedUserSettingInfo.setPushAskAnswerLike(pushAskAnswerLikeButton.isChecked());
        changedUserSettingInfo.setPushAskAnswered(pushAskAnsweredButton.isChecked());
        changedUserSettingInfo.setPushAskDecideBestAnswer(pushAskDecideBestAnswerButton.isChecked());
        changedUserSettingInfo.setPushAskCheckBestAnswer(pushAskCheckBestAnswerButton.isChecked());

        User.updateUserSettingInfo(userSession, changedUserSettingInfo);
    }

    @Subscribe
    public void receiveUpdatedUser(UpdateUserEvent updateUserEvent) {
    }

    /**
     * For example, "" shows the default spot string and any other name is shown as is; an
     * exception, such as a null name, is printed and leaves the label unchanged.
     */
    private void formatSendSpot(String areaSpotName) {
        try {
            if (areaSpotName.isEmpty()) {
                areaSelectedSpot.setText(R.string.preference_area_spot_default);
            } else {
                areaSelectedSpot.setText(areaSpotName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(2131297406)
    public void onClickSelectAreaSpotButton() {
        // Logs the tap before opening the prefecture picker.
        Logger.publishEvent("/user/preference/notification/weather/tap/select/spot/", userSession.getUserId());
        // On return, onResume does not reload once userLoaded is true, so areaSelectedSpot keeps
        // the name from the first load.
        Intent intent = new Intent(this, AreaPrefectureSelectActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.area_auto_set_button)
    public void onClickAreaSpotAutoButton() {
        Logger.publishEvent("/user/preference/notification/weather/tap/spot/auto/set/", userSession.getUserId());
        // forceRemoveTime is a static field, so this value stays set for every later launch of
        // AreaSpotAutoSetActivity until something changes it.
        AreaSpotAutoSetActivity.forceRemoveTime = 10000;
        Intent intent = new Intent(this, AreaSpotAutoSetActivity.class);
        intent.putExtra("MANUAL", true);
        startActivity(intent);
    }

    /**
     * Each row handler inverts its bound switch on screen only; the new state leaves the screen
     * only through updateNotificationStatus in onStop.
     */
    @OnClick(2131297419)
    public void onClickSendMailNoticeButton() {
        boolean isValue = sendMailNoticeStatus.isChecked();
        sendMailNoticeStatus.setChecked(!isValue);
    }

    @OnClick(2131297416)
    public void onClickSendMailFollowButton() {
        boolean isValue = sendMailFollowButton.isChecked();
        sendMailFollowButton.setChecked(!isValue);
    }

    @OnClick(2131297421)
    public void onClickSendMailSetsButton() {
        boolean isValue = sendMailSetsButton.isChecked();
        sendMailSetsButton.setChecked(!isValue);
    }

    @OnClick(2131297329)
    public void onClickPushiQONAnnounceButtton() {
        boolean isValue = pushiQONAnnounceButton.isChecked();
        pushiQONAnnounceButton.setChecked(!isValue);
    }

    @OnClick(2131297327)
    public void onClickPushFollowButton() {
        boolean isValue = pushFollowButton.isChecked();
        pushFollowButton.setChecked(!isValue);
    }

    @OnClick(2131297333)
    public void onClickPushSetsCommentButton() {
        boolean isValue = pushSetsCommentButton.isChecked();
        pushSetsCommentButton.setChecked(!isValue);
    }

    @OnClick(2131297335)
    public void onClickPushSetsLikeButton() {
        boolean isValue = pushSetsLikeButton.isChecked();
        pushSetsLikeButton.setChecked(!isValue);
    }

    @OnClick(2131297331)
    public void onClickPushLikeItemDiscountButton() {
        boolean isValue = pushLikeItemDiscountButton.isChecked();
        pushLikeItemDiscountButton.setChecked(!isValue);
    }

    @OnClick(2131297337)
    public void onClickPushSmallStockButton() {
        boolean isValue = pushSmallStockButton.isChecked();
        pushSmallStockButton.setChecked(!isValue);
    }

    @OnClick(2131297315)
    public void onClickPushAddItemOnBrandButton() {
        boolean isValue = pushAddItemOnBrandButton.isChecked();
        pushAddItemOnBrandButton.setChecked(!isValue);
    }

    @OnClick(2131297339)
    public void onClickPushStoreNewsButton() {
        boolean isValue = pushStoreNewsButton.isChecked();
        pushStoreNewsButton.setChecked(!isValue);
    }


    /**
     * The Ask rows are bound by their layout ids and follow the same flip-only pattern as the
     * handlers above.
     */
    @OnClick(R.id.push_ask_like_layout)
    public void onClickLike() {
        boolean isValue = pushAskLikeButton.isChecked();
        pushAskLikeButton.setChecked(!isValue);
    }

    @OnClick(R.id.push_ask_answer_like_layout)
    public void onClickAnswerLike() {
        boolean isValue = pushAskAnswerLikeButton.isChecked();
        pushAskAnswerLikeButton.setChecked(!isValue);
    }

    @OnClick(R.id.push_ask_answered_layout)
    public void onClickAnswered() {
        boolean isValue = pushAskAnsweredButton.isChecked();
        pushAskAnsweredButton.setChecked(!isValue);
    }

    @OnClick(R.id.push_ask_decide_best_answer_layout)
    public void onClickDecideBestAnswer() {
        boolean isValue = pushAskDecideBestAnswerButton.isChecked();
        pushAskDecideBestAnswerButton.setChecked(!isValue);
    }

    @OnClick(R.id.push_ask_check_best_answer_layout)
    public void onClickCheckBestAnswer() {
        boolean isValue = pushAskCheckBestAnswerButton.isChecked();
        pushAskCheckBestAnswerButton.setChecked(!isValue);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusHolder.get().register(this);
        // Requested after registering so the LoadUserEvent can reach receiveUser; this repeats on
        // each resume until a load succeeds.
        if (!userLoaded) {
            User.find(userSession.getUserId(), userSession);
        }
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no event reaches this activity while it is paused;
        // a load answered during that gap is missed, and the next onResume asks again because
        // userLoaded is still false.
        BusHolder.get().unregister(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the user has loaded, runs on every stop, including going to the background or
        // opening the area screens, so settings are sent several times in one visit.
        if (userLoaded) {
            updateNotificationStatus();
        }
    }

    @Override
    public void onDestroy() {
        // onStop runs before onDestroy, so the last updateNotificationStatus still has the
        // session.
        userSession = null;
        super.onDestroy();
    }
}
