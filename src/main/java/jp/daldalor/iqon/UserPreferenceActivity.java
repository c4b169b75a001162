/*
 * Shows the account settings index: each resume shows a loading view and calls User.find for the
 * session user. A LoadUserV2Event delivered on the Otto bus to receiveUser starts
 * CheckPremiumTask, and only its callback fills the profile header and the side-menu drawer. The
 * bus is registered in onResume and unregistered in onPause, which bounds when that event can
 * arrive. Most rows open other settings activities. The clear-cache and logout rows instead show
 * PreferenceIndexDialogFragment, whose positive button calls clearDisc or logout on this activity.
 * isEmailRegistered, set once a user has loaded, decides both the logout dialog's wording and what
 * logout actually does.
 */
package jp.daldalor.iqon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.repository.FeedbackRepositoryImpl;
import jp.daldalor.iqon.events.LoadUserV2Event;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.repository.FeedbackRepository;
import jp.daldalor.iqon.models.v2.User;
import jp.daldalor.iqon.tasks.CheckPremiumTask;
import jp.daldalor.iqon.ui.MenuListView;

/**
 * Acts as its own drawer listener so that every drawer event can be forwarded to drawerToggle,
 * which also drives the toolbar's home icon.
 */
public class UserPreferenceActivity extends AppCompatActivity implements DrawerLayout.DrawerListener {
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private ActionBarDrawerToggle drawerToggle;

    private MenuListView menuListView;
    private UserSession userSession;

    @BindView(R.id.index_layout)
    ScrollView indexLayout;

    @BindView(R.id.loading)
    RelativeLayout loadingImage;

    @BindView(R.id.profile_image)
    ImageView profileImage;

    @BindView(R.id.profile_cover_image)
    ImageView coverImage;

    @BindView(R.id.profile_name)
    TextView profileName;

    @BindView(R.id.modify_iqon_premium_layout)
    RelativeLayout modifyIqonPremiumLayout;

    /**
     * The last values drawn into the header. updateProfileLayout compares against them so that the
     * reload on every resume skips redrawing unchanged text and images. They start null, so the
     * first load always draws.
     */
    private String preUserName;
    private String preProfileImageUrl;
    private String preCoverImageUrl;
    /**
     * Boxed so that null can mean no user has loaded yet. onClickLogout ignores taps until
     * receiveUser sets it.
     */
    private Boolean isEmailRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_preference_index);
        ButterKnife.bind(this);

        userSession = new UserSession(getApplicationContext());

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.menu_preferences));
        }

        // Must run after setSupportActionBar, because the toggle built inside takes the toolbar
        // that is now the action bar.
        initNavDrawer();
    }

    private void initNavDrawer() {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        menuListView = new MenuListView(this);
        menuListView.buildLayout(MenuListView.MenuType.PREFERENCES, drawerLayout);

        // The drawer width comes from a helper given the context. Its height fills the parent, and
        // START gravity places it on the leading edge.
        int drawerWidth = Util.calcDrawerWidth(getApplicationContext());
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = GravityCompat.START;

        drawerLayout.addView(menuListView, lp);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the lookup below means receiveUser is already subscribed when a user
        // result is posted.
        BusHolder.get().register(this);

        // Every resume hides the content behind the loading view until updateProfileLayout swaps
        // them back, so coming back from a sub-screen shows freshly loaded data.
        loadingImage.setVisibility(View.VISIBLE);
        indexLayout.setVisibility(View.GONE);

        User.find(userSession.getUserId(), userSession);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops bus events from reaching a paused activity and
        // updating its views.
        BusHolder.get().unregister(this);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        userSession = null;
        isEmailRegistered = null;
        preUserName = null;
        preProfileImageUrl = null;
        preCoverImageUrl = null;

        drawerToggle = null;
        menuListView = null;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu drawer. The activity handles back normally only when the
        // drawer is closed.
        if (drawerLayout.isDrawerOpen(menuListView)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The toggle must be told about configuration changes so that its icon is re-measured. The
        // toolbar helper then runs only if the toolbar was bound.
        drawerToggle.onConfigurationChanged(newConfig);

        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        // Home is always consumed by the toggle, which opens or closes the drawer, even though up
        // navigation is enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            drawerToggle.onOptionsItemSelected(item);
            isConsumed = true;
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerToggle.onDrawerClosed(drawerLayout);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerToggle.onDrawerOpened(drawerLayout);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Passing 0 instead of slideOffset stops the toggle icon from animating while the drawer
        // is dragged.
        drawerToggle.onDrawerSlide(drawerView, 0);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // The null check matters because onDestroy clears drawerToggle while this listener stays
        // registered on the drawer.
        if (drawerToggle != null) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Brings the toggle icon in line with the drawer's state once any state restore in
        // onCreate has finished.
        drawerToggle.syncState();
    }

    /**
     * 取得したユーザー情報を設定する
     * @param event ユーザーデータ読み込み完了イベント
     */
    @Subscribe
    public void receiveUser(LoadUserV2Event event) {
        try {
            final User user = event.getUser();
            // Registered means the email flag is set, or any of the tw, line, fb or google ids is
            // non-null. A user with only the email flag false and all four ids null counts as
            // unregistered.
            isEmailRegistered = (user.getHasEmailFlag() || user.getTwId() != null || user.getLineId() != null || user.getFbId() != null || user.getGoogleId() != null);

            // The header stays behind the loading view until the premium check answers. The
            // callback then fills the header and the drawer together, with the same user values
            // plus the premium result.
            final CheckPremiumTask task = new CheckPremiumTask(userSession, new CheckPremiumTask.AsyncTaskCallback() {
                @Override
                public void onResponse(boolean isPremium) {
                    final String userId = user.getUserId();
                    final String userName = user.getName();
                    final String profileImageUrl = user.getProfileLargeImageUrl();
                    final String coverImageUrl = user.getCoverImageUrl();

                    updateProfileLayout(userName, profileImageUrl, coverImageUrl);
                    menuListView.bindUserData(userId, userName, profileImageUrl, coverImageUrl, isPremium);

                    // The premium row is only ever hidden here, never shown again, so once hidden
                    // it stays hidden for this activity's life.
                    if (isPremium) {
                        modifyIqonPremiumLayout.setVisibility(View.GONE);
                    }
                }
            });

            task.execute();
        } catch (final Exception e) {
            // Any failure, for example a null user in the event, is only printed, and the screen
            // stays on the loading view.
            e.printStackTrace();
        }
    }

    /**
     * プロフィール欄のビューを更新する
     */
    private void updateProfileLayout(final String userName, final String profileImageUrl, final String coverImageUrl) {
        // Ends the loading state that onResume started.
        indexLayout.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);

        // The redraw check treats a null cached value as changed. So the first load always sets
        // the text, and a user whose name is null has the text reset on every load.
        if (preUserName == null || !preUserName.equals(userName)) {
            preUserName = userName;
            profileName.setText(userName);
        }

        if (preProfileImageUrl == null || !preProfileImageUrl.equals(profileImageUrl)) {
            preProfileImageUrl = profileImageUrl;
            ImageViewUpdater.updateImageViewWithRoundMask(getApplicationContext(), profileImage, profileImageUrl);
        }

        // A null or empty cover URL falls back to a bundled drawable chosen by the session user
        // id. preCoverImageUrl is not touched in that branch.
        if (!TextUtils.isEmpty(coverImageUrl)) {
            if (preCoverImageUrl == null || !preCoverImageUrl.equals(coverImageUrl)) {
                preCoverImageUrl = coverImageUrl;
                ImageViewUpdater.updateImageViewWithoutMemory(getApplicationContext(), coverImage, coverImageUrl);
            }
        } else {
            final int coverImageResId = Util.getDefaultCoverImageResId(userSession.getUserId());

            final Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), coverImageResId);
            coverImage.setImageDrawable(drawable);
        }
    }

    @OnClick(R.id.modify_profile_layout)
    public void onClickModifyProfile() {
        startActivity(new Intent(this, UserPreferenceProfileActivity.class));
    }

    @OnClick(R.id.modify_notice_layout)
    public void onClickModifyNotice() {
        startActivity(new Intent(this, UserPreferenceNotificationActivity.class));
    }

    @OnClick(R.id.modify_email_pass_layout)
    public void onClickModifyEmailPass() {
        startActivity(new Intent(this, UserPreferenceEmailPasswordActivity.class));
    }

    @OnClick(R.id.social_connect_layout)
    public void onClickSocialConnect() {
        startActivity(new Intent(this, SocialConnectIndexActivity.class));
    }

    @OnClick(R.id.modify_iqon_premium_layout)
    public void onClickModifyIqonPremium() {
        startActivity(new Intent(this, UserPreferencePremiumActivity.class));
    }

    @OnClick(R.id.clear_disc_layout)
    public void onClickClearDisc(final View view) {
        final Bundle args = new Bundle();
        // The clicked row's view id becomes MODE, which is how PreferenceIndexDialogFragment
        // decides which confirmation to build and which action its positive button runs.
        args.putInt("MODE", view.getId());

        final PreferenceIndexDialogFragment dialogFragment = new PreferenceIndexDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "clear_disc");
    }

    @OnClick(R.id.logout_layout)
    public void onClickLogout(final View view) {
        // Taps before any user has loaded do nothing, because the dialog needs REGISTERED to pick
        // its wording.
        if (isEmailRegistered != null) {
            final Bundle args = new Bundle();
            args.putBoolean("REGISTERED", isEmailRegistered);
            args.putInt("MODE", view.getId());

            final PreferenceIndexDialogFragment dialogFragment = new PreferenceIndexDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), "logout");
        }
    }

    /**
     * ディスクのクリア
     */
    private void clearDisc() {
        // Runs off the UI thread. It drops the feedback database, then clears the disc cache.
        // Nothing reports completion or failure back to the screen.
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final FeedbackRepository repository = new FeedbackRepositoryImpl();
                repository.dropDB();

                final DiscCache discCache = new DiscCache(getApplicationContext());
                discCache.clearCache();

                return null;
            }
        };

        task.execute();
    }

    /**
     * ログアウトする
     */
    private void logout() {
        // An unregistered account is not logged out. The email/password screen opens instead,
        // matching the register button the dialog offered for that case.
        if (!isEmailRegistered) {
            onClickModifyEmailPass();
        } else {
            final SharedPreferences sharedPreferences = getSharedPreferences("editor_local_data", MODE_PRIVATE);
            // The "layouts" entry in the local editor preferences is removed before the session
            // goes away. commit writes synchronously, so the removal is done before finish.
            if (sharedPreferences.getString("layouts", null) != null) {
                final SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.remove("layouts");
                ed.commit();
            }

            // The cookie is captured now because the session is deleted on the next lines while
            // the request still runs in the background.
            final RequestLogoutTask logoutTask = new RequestLogoutTask(this, userSession.getSessionCookie());
            logoutTask.execute();

            userSession.cacheClear();
            userSession.delete();

            // Sends the whole task to the background, then finishes this activity.
            moveTaskToBack(true);
            finish();
        }
    }

    /**
     * ログアウトの処理を行う
     */
    private static class RequestLogoutTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String sessionCookie;

        public RequestLogoutTask(final Context context, final String sessionCookie) {
            this.context = context;
            this.sessionCookie = sessionCookie;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any request error is only printed. logout has already cleared the local session
            // regardless of whether the server call succeeds.
            try {
                final ApiRequest apiRequest = new ApiRequest("www.service.example");
                apiRequest.setSchema("https");
                apiRequest.setCookie(sessionCookie);
                apiRequest.setUserAgent(context);

                apiRequest.setPath("api/v2/logout/");
                apiRequest.executePost();
            } catch (final Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Public and static so that the fragment manager can re-create it from its arguments after a
     * configuration change.
     */
    public static class PreferenceIndexDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        private int mode;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            // mode is kept in a field for onClick. On re-creation this method runs again and
            // restores mode from the arguments.
            mode = args.getInt("MODE");

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            if (mode == R.id.clear_disc_layout) {
                builder.setTitle(getString(R.string.user_preference_clear_disc))
                        .setMessage(getString(R.string.user_preference_clear_disc_caption))
                        .setPositiveButton(getString(R.string.ok), this);
            } else if (mode == R.id.logout_layout) {
                builder.setTitle(getString(R.string.logout_popup_title));

                // Registered accounts get a plain logout confirmation. Others get a warning
                // message and a register button, and pressing it makes logout open the
                // email/password screen.
                if (args.getBoolean("REGISTERED", false)) {
                    builder.setPositiveButton(getString(R.string.logout), this);
                } else {
                    builder.setMessage(getString(R.string.logout_unregister_alert))
                            .setPositiveButton(getString(R.string.logout_register), this);
                }
            }

            // The cancel button shares this listener, but onClick acts only on the positive
            // button, so cancelling just dismisses the dialog.
            builder.setNegativeButton(getString(R.string.cancel), this);
            builder.setCancelable(true);

            return builder.create();
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // The cast ties this fragment to UserPreferenceActivity as host. Any other host
            // activity would fail here.
            final UserPreferenceActivity activity = (UserPreferenceActivity) getActivity();

            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (mode == R.id.clear_disc_layout) {
                    activity.clearDisc();
                } else if (mode == R.id.logout_layout) {
                    activity.logout();
                }
            }
        }
    }
}
