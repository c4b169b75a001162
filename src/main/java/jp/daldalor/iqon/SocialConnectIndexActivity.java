/*
 * Shows which of four social accounts (Twitter, LINE, Facebook, Google) the current user has
 * linked, and starts linking or unlinking when a row is tapped. onCreate shows a loading view, and
 * onResume registers on the event bus and asks User.find for the session's user. A LoadUserV2Event
 * then sets four connected flags in receiveUser, and updateStatus copies them to the switches.
 * Each row's click reads its flag and either starts the matching connect activity in CONNECT mode
 * or opens DisconnectDialogFragment. Confirming that dialog starts the same activity in DISCONNECT
 * mode.
 */
package jp.daldalor.iqon;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.SocialConnectType;
import jp.daldalor.iqon.events.LoadUserV2Event;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.v2.User;

public class SocialConnectIndexActivity extends AppCompatActivity {

    @BindView(R.id.twitter_connect_status)
    SwitchCompat twitterConnectStatus;

    @BindView(R.id.line_connect_status)
    SwitchCompat lineConnectStatus;

    @BindView(R.id.facebook_connect_status)
    SwitchCompat facebookConnectStatus;

    @BindView(R.id.google_connect_status)
    SwitchCompat googleConnectStatus;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.loading)
    RelativeLayout loadingImage;

    @BindView(R.id.index_layout)
    ScrollView indexLayout;

    /**
     * These flags hold the link state from the last received user and decide what a tap does.
     * Before the first event they are false, so every tap starts a connect flow.
     */
    private boolean isTwitterConnected = false;
    private boolean isLineConnected = false;
    private boolean isFacebookConnected = false;
    private boolean isGoogleConnected = false;

    /**
     * Created in onCreate and read by onResume and the click handlers for the user id, so it must
     * exist before either runs.
     */
    private UserSession userSession;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_connect_index);
        ButterKnife.bind(this);

        // The loading view stays up until updateStatus runs, which needs a received user.
        loadingImage.setVisibility(View.VISIBLE);

        userSession = new UserSession(this);

        Logger.publishPv("/social/connect/index/", userSession.getUserId());

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.social_connect_title));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, not only home, so no selection is passed on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs only while the activity is registered on the bus, which is from onResume to onPause.
     */
    @Subscribe
    public void receiveUser(LoadUserV2Event event) {
        try {
            User user = event.getUser();

            // A platform counts as linked whenever its id is non-null, so even an empty string id
            // sets the flag.
            isTwitterConnected = (user.getTwId() != null);
            isLineConnected = (user.getLineId() != null);
            isFacebookConnected = (user.getFbId() != null);
            isGoogleConnected = (user.getGoogleId() != null);

            updateStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the loading view for the content and sets each switch from its flag, so the switches
     * show state and do not drive it.
     */
    private void updateStatus() {
        indexLayout.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);

        twitterConnectStatus.setChecked(isTwitterConnected);
        lineConnectStatus.setChecked(isLineConnected);
        facebookConnectStatus.setChecked(isFacebookConnected);
        googleConnectStatus.setChecked(isGoogleConnected);
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause keeps events from reaching a paused activity.
        BusHolder.get().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration comes before User.find, so a LoadUserV2Event posted in reply while the
        // activity is resumed can reach receiveUser. Because this runs on every resume, returning
        // from a connect or disconnect screen loads the user again and refreshes the switches.
        BusHolder.get().register(this);
        User.find(userSession.getUserId(), userSession);
    }

    //
    // Click handle
    //
    @OnClick(R.id.twitter_connect_layout)
    public void onClickTwitterConnect() {
        // When linked, the dialog receives the message, the platform type and the user id in its
        // arguments rather than through fields, because a DialogFragment is rebuilt from its
        // arguments.
        if (isTwitterConnected) {
            Bundle args = new Bundle();
            args.putString(DisconnectDialogFragment.KEY_MESSAGE,
                    getString(R.string.user_preference_twitter_disconnect_dialog_confirm));
            args.putSerializable(DisconnectDialogFragment.KEY_TYPE, SocialConnectType.TWITTER);
            args.putString(DisconnectDialogFragment.KEY_ID, userSession.getUserId());
            DisconnectDialogFragment dialogFragment = new DisconnectDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), "dialog_twitter");
        } else {
            // Not linked: the tap is logged and the Twitter screen opens in CONNECT mode, passed
            // in the MODE extra.
            Logger.publishEvent("/social/tap/connect/twitter/", userSession.getUserId());
            Intent intent = new Intent(this, SocialConnectWithTwitterActivity.class);
            intent.putExtra("MODE",
                    SocialConnectWithTwitterActivity.Mode.CONNECT);
            startActivity(intent);
        }
    }

    @OnClick(R.id.line_connect_layout)
    public void onClickLineConnect() {
        // Same pattern as the Twitter row, using the LINE message, type, tag and activity.
        if (isLineConnected) {
            Bundle args = new Bundle();
            args.putString(DisconnectDialogFragment.KEY_MESSAGE,
                    getString(R.string.user_preference_line_disconnect_dialog_confirm));
            args.putSerializable(DisconnectDialogFragment.KEY_TYPE, SocialConnectType.LINE);
            args.putString(DisconnectDialogFragment.KEY_ID, userSession.getUserId());
            DisconnectDialogFragment dialogFragment = new DisconnectDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), "dialog_line");
        } else {
            Logger.publishEvent("/social/tap/connect/line/", userSession.getUserId());
            Intent intent = new Intent(this, SocialConnectWithLineActivity.class);
            intent.putExtra("MODE",
                    SocialConnectWithLineActivity.Mode.CONNECT);
            startActivity(intent);
        }
    }

    @OnClick(R.id.facebook_connect_layout)
    public void onClickFacebookConnect() {
        // Same pattern as the Twitter row, using the Facebook message, type, tag and activity.
        if (isFacebookConnected) {
            Bundle args = new Bundle();
            args.putString(DisconnectDialogFragment.KEY_MESSAGE,
                    getString(R.string.user_preference_facebook_disconnect_dialog_confirm));
            args.putSerializable(DisconnectDialogFragment.KEY_TYPE, SocialConnectType.FACEBOOK);
            args.putString(DisconnectDialogFragment.KEY_ID, userSession.getUserId());
            DisconnectDialogFragment dialogFragment = new DisconnectDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), "dialog_facebook");
        } else {
            Logger.publishEvent("/social/tap/connect/facebook/", userSession.getUserId());
            Intent intent = new Intent(this, SocialConnectWithFacebookActivity.class);
            intent.putExtra("MODE",
                    SocialConnectWithFacebookActivity.Mode.CONNECT);
            startActivity(intent);
        }
    }

    @OnClick(R.id.google_connect_layout)
    public void onClickGoogleConnect() {
        // Same pattern as the Twitter row, using the Google message, type, tag and activity.
        if (isGoogleConnected) {
            Bundle args = new Bundle();
            args.putString(DisconnectDialogFragment.KEY_MESSAGE,
                    getString(R.string.user_preference_google_disconnect_dialog_confirm));
            args.putSerializable(DisconnectDialogFragment.KEY_TYPE, SocialConnectType.GOOGLE);
            args.putString(DisconnectDialogFragment.KEY_ID, userSession.getUserId());
            DisconnectDialogFragment dialogFragment = new DisconnectDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), "dialog_google");
        } else {
            Logger.publishEvent("/social/tap/connect/google/", userSession.getUserId());
            Intent intent = new Intent(this, SocialConnectWithGoogleActivity.class);
            intent.putExtra("MODE",
                    SocialConnectWithGoogleActivity.Mode.CONNECT);
            startActivity(intent);
        }
    }


    /**
     * Asks the user to confirm unlinking one platform. The caller must supply KEY_TYPE, KEY_ID and
     * KEY_MESSAGE in its arguments, because onCreateDialog reads all three.
     */
    public static class DisconnectDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

        static final String KEY_TYPE = "TYPE";
        static final String KEY_ID = "ID";
        static final String KEY_MESSAGE = "MESSAGE";

        /**
         * Filled in onCreateDialog and read in onClick, so onClick depends on the dialog having
         * been created first.
         */
        private SocialConnectType type;
        private String userId;

        @Override @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            type = (SocialConnectType) args.getSerializable(KEY_TYPE);
            userId = args.getString(KEY_ID);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(args.getString(KEY_MESSAGE));
            // The fragment itself is the listener for both buttons, and onClick tells them apart
            // by the which code.
            builder.setPositiveButton(getString(R.string.ok), this);
            builder.setNegativeButton(getString(R.string.cancel), this);
            // A cancel by back press or outside touch acts like the negative button and starts
            // nothing.
            builder.setCancelable(true);

            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts. For example, confirming with type FACEBOOK logs the
            // Facebook disconnect event and opens the Facebook screen with MODE set to DISCONNECT.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                switch (type) {
                    case TWITTER:
                        Logger.publishEvent("/social/tap/disconnect/twitter/", userId);
                        Intent twitterIntent = new Intent(getActivity(),
                                SocialConnectWithTwitterActivity.class);
                        twitterIntent.putExtra("MODE",
                                SocialConnectWithTwitterActivity.Mode.DISCONNECT);
                        startActivity(twitterIntent);
                        break;
                    case LINE:
                        Logger.publishEvent("/social/tap/disconnect/line/", userId);
                        Intent lineIntent = new Intent(getActivity(), SocialConnectWithLineActivity.class);
                        lineIntent.putExtra("MODE",
                                SocialConnectWithLineActivity.Mode.DISCONNECT);
                        startActivity(lineIntent);
                        break;
                    case FACEBOOK:
                        Logger.publishEvent("/social/tap/disconnect/facebook/", userId);
                        Intent facebookIntent = new Intent(getActivity(),
                                SocialConnectWithFacebookActivity.class);
                        facebookIntent.putExtra("MODE",
                                SocialConnectWithFacebookActivity.Mode.DISCONNECT);
                        startActivity(facebookIntent);
                        break;
                    case GOOGLE:
                        Logger.publishEvent("/social/tap/disconnect/google/", userId);
                        Intent googleIntent = new Intent(getActivity(),
                                SocialConnectWithGoogleActivity.class);
                        googleIntent.putExtra("MODE",
                                SocialConnectWithGoogleActivity.Mode.DISCONNECT);
                        startActivity(googleIntent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
