/*
 * Shows a user profile page: the signed-in user's own, or another user's when started with the
 * target user id extra. onCreate works out whose page it is, sets up the toolbar and queues one
 * loadInfo request. A successful response with results becomes a User that goes to bindData.
 * bindData fills the header, makes each count row tappable when its count is above zero, and
 * builds a profile tab and a collection tab. A network failure or a parse error sends the user to
 * an alert screen and finishes this one. appBarScrollRange caches the app bar's scroll range, so
 * the toolbar title shows only while the bar is fully collapsed.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.adapters.SlidingTabsAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.fragments.CollectionListFragment;
import jp.daldalor.iqon.fragments.UserProfileFragment;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.v2.User;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileActivity extends AppCompatActivity {

    /**
     * Item id of the settings entry added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int PREF_MENU_ID = Menu.FIRST;

    private static final String TARGET_USER_ID = "target_user_id";

    @BindView(R.id.cover_image)
    ImageView coverImage;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar)
    AppBarLayout appBar;
    @BindView(R.id.user_image)
    ImageView userImage;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.sets_count_layout)
    LinearLayout setsCountLayout;
    @BindView(R.id.sets_count)
    TextView setsCount;
    @BindView(R.id.follow_count_layout)
    LinearLayout followCountLayout;
    @BindView(R.id.follow_count)
    TextView followCount;
    @BindView(R.id.follower_count_layout)
    LinearLayout followerCountLayout;
    @BindView(R.id.follower_count)
    TextView followerCount;
    @BindView(R.id.award_count_layout)
    LinearLayout awardCountLayout;
    @BindView(R.id.award_count)
    TextView awardCount;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.tab)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    /**
     * -1 means not measured yet. The offset listener fills it on its first call, and
     * onConfigurationChanged resets it so it is measured again.
     */
    private int appBarScrollRange = -1;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets both start methods be called with a context that is not an
     * activity.
     */
    private static Intent createIntent(@NonNull Context context) {
        Intent intent = new Intent(context, MyProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * No TARGET_USER_ID extra is set here, so onCreate falls back to the signed-in user's id.
     */
    public static void startMyPage(@NonNull Context context) {
        context.startActivity(createIntent(context));
    }

    public static void startOthersPage(@NonNull Context context, @NonNull String targetUserId) {
        Intent intent = createIntent(context);
        intent.putExtra(TARGET_USER_ID, targetUserId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        ButterKnife.bind(this);

        UserSession userSession = new UserSession(getApplicationContext());

        // analysis
        Logger.publishPv("/my_profile/", userSession.getUserId());

        // my page or other's page
        String userId = getIntent().getStringExtra(TARGET_USER_ID);
        String fromUserId = null; // if my page
        // On another user's page the viewer's id goes along as fromUserId; on one's own page it
        // stays null. For example, A viewing B calls loadInfo(B, A), while A's own page calls
        // loadInfo(A, null).
        if (userId == null) {
            userId = userSession.getUserId();
        } else {
            fromUserId = userSession.getUserId();
        }

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // call api
        UserService service = new RetrofitApiClient.Builder().build().createService(UserService.class);
        // Only a successful response is processed. If it has a null or missing "results", the page
        // is left unbound and no alert is shown.
        service.loadInfo(userId, fromUserId).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = response.body();
                        if (!jsonObject.isNull("results")) {
                            // Only the first element of "results" is used; an empty array throws
                            // here, which leads to the alert screen.
                            JSONObject result = jsonObject.getJSONArray("results").getJSONObject(0);
                            User user = new User(result);
                            bindData(user);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        intentToAlert();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                intentToAlert();
            }
        });
    }

    /**
     * Fills every header view from user and wires up the count taps, the title toggle and the
     * tabs; it runs once for each successful load.
     */
    private void bindData(User user) {
        // cover image
        if (user.getCoverImageUrl() != null) {
            ImageViewUpdater.updateImageViewWithoutMemory(this, coverImage, user.getCoverImageUrl());
        } else {
            int coverImageResId = Util.getDefaultCoverImageResId(user.getUserId());
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), coverImageResId);
            coverImage.setImageDrawable(drawable);
        }

        // user image
        ImageViewUpdater.updateImageViewWithRoundMask(getApplicationContext(), userImage, user.getProfileLargeImageUrl());

        userName.setText(user.getName());
        toolbarTitle.setText(user.getName());

        // Captured for the click handlers below, which open lists for the profile's owner rather
        // than for the viewer.
        String targetUserId = user.getUserId();
        setsCount.setText(Util.getFormattedNumber(user.getSetsCount()));
        // Each count row gets a click listener only when its count is above zero, so a row showing
        // 0 does nothing when tapped.
        if (user.getSetsCount() > 0) {
            setsCountLayout.setOnClickListener(view -> SetsGridActivity.startById(MyProfileActivity.this,
                    SetsGridActivity.SetsListType.SETS_USER_PUBLISH_LIST,
                    targetUserId));
        }

        followCount.setText(Util.getFormattedNumber(user.getFollowingCount()));
        if (user.getFollowingCount() > 0) {
            followCountLayout.setOnClickListener(view ->
                    startActivity(UserListActivity.createIntent(
                            MyProfileActivity.this,
                            UserListType.FOLLOWING,
                            targetUserId,
                            "user")
                    ));
        }

        followerCount.setText(Util.getFormattedNumber(user.getFollowerCount()));
        if (user.getFollowerCount() > 0) {
            followerCountLayout.setOnClickListener(view ->
                    startActivity(UserListActivity.createIntent(
                            MyProfileActivity.this,
                            UserListType.FOLLOWER,
                            targetUserId,
                            "user")
                    ));
        }

        awardCount.setText(Util.getFormattedNumber(user.getAwardCount()));
        // The award row is made visible only when there are awards. Its tap opens the first award
        // tab with a nonzero count, checking contest first, then clipping, and otherwise ask. For
        // example, 0 contest and 2 clipping awards open the clipping tab.
        if (user.getAwardCount() > 0) {
            awardCountLayout.setVisibility(View.VISIBLE);
            awardCountLayout.setOnClickListener(view -> {
                Intent intent = new Intent(MyProfileActivity.this, AwardActivity.class);
                intent.putExtra("USER_ID", targetUserId);
                if (user.getAwardContestCount() > 0) {
                    intent.putExtra("DEFAULT_TAB_TYPE", AwardActivity.AwardType.CONTEST);
                } else if (user.getAwardClippingCount() > 0) {
                    intent.putExtra("DEFAULT_TAB_TYPE", AwardActivity.AwardType.CLIPPING);
                } else {
                    intent.putExtra("DEFAULT_TAB_TYPE", AwardActivity.AwardType.ASK);
                }
                startActivity(intent);
            });
        }

        // verticalOffset runs from 0 when the bar is expanded to minus the total scroll range when
        // it is fully collapsed, so the sum is 0 only when collapsed. With a range of 300, an
        // offset of -300 shows the title and an offset of -120 hides it.
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (appBarScrollRange == -1) {
                appBarScrollRange = appBarLayout.getTotalScrollRange();
            }
            if (appBarScrollRange + verticalOffset == 0) {
                toolbarTitle.setVisibility(View.VISIBLE);
            } else {
                toolbarTitle.setVisibility(View.INVISIBLE);
            }
        });

        // The profile tab receives the whole serializable User; the collection tab receives only
        // the user id.
        Bundle argsA = new Bundle();
        argsA.putSerializable("USER", user);
        Bundle argsB = new Bundle();
        argsB.putString("USER_ID", user.getUserId());

        SlidingTabsAdapter slidingTabsAdapter = new SlidingTabsAdapter(getSupportFragmentManager(), this);

        slidingTabsAdapter.add(
                UserProfileFragment.class,
                argsA,
                getString(R.string.user_detail_profile),
                "/tab/my_profile/profile/"
        );
        slidingTabsAdapter.add(
                CollectionListFragment.class,
                argsB,
                getString(R.string.collection),
                "/tab/my_profile/collection/"
        );
        viewPager.setAdapter(slidingTabsAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs the selected tab's event path against the shown user's id, not the
                // viewer's; position 0 is "/tab/my_profile/profile/" and position 1 is
                // "/tab/my_profile/collection/".
                final String eventName = slidingTabsAdapter.getTabEvent(position);
                Logger.publishPv(eventName, user.getUserId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the pager has its adapter, so the tabs take their titles from the adapter's
        // pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Replaces this screen with an alert; it serves both the network failure and a response that
     * cannot be parsed or bound.
     */
    private void intentToAlert() {
        Intent intent = AlertActivity.createIntent(
                MyProfileActivity.this,
                getString(R.string.alert_title_page_not_showing),
                getString(R.string.user_detail_error_message)
        );
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reset so the next offset callback measures the range again under the new configuration.
        appBarScrollRange = -1;
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, PREF_MENU_ID, 0, R.string.setting)
                .setIcon(R.drawable.ic_action_bar_feedback_setting)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for a null item or an unhandled id, so only settings and home report the
        // item as consumed.
        boolean result = false;
        if (item != null) {
            switch (item.getItemId()) {
                case PREF_MENU_ID:
                    Intent intent = new Intent(this, UserPreferenceProfileActivity.class);
                    startActivity(intent);
                    result = true;
                    break;
                case android.R.id.home:
                    // Home finishes the activity directly instead of going through back handling.
                    finish();
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

}
