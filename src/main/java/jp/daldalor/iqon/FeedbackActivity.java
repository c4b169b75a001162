package jp.daldalor.iqon;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;

import jp.daldalor.iqon.adapters.SlidingTabsAdapter;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.FeedbackTabs;
import jp.daldalor.iqon.events.FeedbackTabEvent;
import jp.daldalor.iqon.fragments.FeedbackItemListFragment;
import jp.daldalor.iqon.fragments.FeedbackListFragment;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.feedback.UnReadNotificationView;

/**
 * The activity feed: news about the user (the USER tab, FeedbackListFragment) and about liked
 * items and brands (the ITEM tab, FeedbackItemListFragment). It opens on the tab that the
 * "CURRENT" extra names, or on USER; the other tab builds its list the first time it is shown,
 * on a FeedbackTabEvent. A dot marks a tab not yet shown that has news the user has not seen.
 */
public class FeedbackActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.feedback_user_tab)
    UnReadNotificationView userTab;
    @BindView(R.id.feedback_item_tab)
    UnReadNotificationView itemTab;

    /**
     * The width of a row's user icon area, measured by FeedbackListAdapter on its first row and
     * kept here for the rows after. Null until then.
     */
    public Integer userIconLayoutWidth;

    private SlidingTabsAdapter adapter;
    private UserSession userSession;
    /**
     * By FeedbackTabs ordinal: whether the tab's list has been built.
     */
    private final boolean[] isTabLoaded = new boolean[FeedbackTabs.values().length];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.menu_feedback);
        }

        userSession = new UserSession(getApplicationContext());
        Logger.publishPv("/feedback/", userSession.getUserId());

        FeedbackTabs current = (FeedbackTabs) getIntent().getSerializableExtra("CURRENT");
        if (current == null) {
            current = FeedbackTabs.USER;
        }
        isTabLoaded[current.ordinal()] = true;

        // Tabs go in FeedbackTabs order, so a page's position is its tab's ordinal.
        adapter = new SlidingTabsAdapter(getSupportFragmentManager(), this);
        adapter.add(FeedbackListFragment.class, createArgs(current != FeedbackTabs.USER), userTab, "/tab/feedback/user/");
        adapter.add(FeedbackItemListFragment.class, createArgs(current != FeedbackTabs.ITEM), itemTab, "/tab/feedback/item/");
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(current.ordinal());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            adapter.getCustomView(i).setOnClickListener(view -> viewPager.setCurrentItem(position));
        }
        selectTab(current.ordinal());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                Logger.publishEvent(adapter.getTabEvent(position), userSession.getUserId());
                if (!isTabLoaded[position]) {
                    isTabLoaded[position] = true;
                    FeedbackTabEvent event = new FeedbackTabEvent();
                    event.setTab(FeedbackTabs.values()[position]);
                    event.setSuccess(true);
                    BusHolder.get().post(event);
                }
            }
        });

        new ActivityCountTask(this).execute();
    }

    /**
     * DELAY makes the list wait for its tab's FeedbackTabEvent instead of loading at once.
     */
    private Bundle createArgs(boolean isDelay) {
        Bundle args = new Bundle();
        args.putBoolean("DELAY", isDelay);
        return args;
    }

    private void selectTab(int position) {
        for (int i = 0; i < adapter.getCount(); i++) {
            ((UnReadNotificationView) adapter.getCustomView(i)).setTextColor(
                    ContextCompat.getColor(this, i == position ? R.color.iqon : R.color.text_color_gray));
        }
    }

    /**
     * Hides the tab's dot. A list calls it a moment after a page has loaded (isRefresh false),
     * which hides the dot only while that tab is the one shown, and when the user pulls to
     * refresh it (isRefresh true), which hides it at once.
     */
    public void hideNotificationIndicator(FeedbackTabs tab, boolean isRefresh) {
        if (isRefresh || viewPager.getCurrentItem() == tab.ordinal()) {
            ((UnReadNotificationView) adapter.getCustomView(tab.ordinal())).hideIndicator();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userSession = null;
    }

    /**
     * Fetches how many news each tab has that the user has not seen, and puts the dot on the tabs
     * not shown yet that have any.
     */
    private static class ActivityCountTask extends AsyncTask<Void, Void, UserSession.ActivityCount> {
        private WeakReference<FeedbackActivity> reference;

        private ActivityCountTask(FeedbackActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        protected UserSession.ActivityCount doInBackground(Void... params) {
            UserSession.ActivityCount activityCount = null;
            try {
                UserSession userSession = reference.get().userSession;
                userSession.fetchActivityCount();
                activityCount = userSession.getActivityCountObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return activityCount;
        }

        @Override
        protected void onPostExecute(UserSession.ActivityCount activityCount) {
            FeedbackActivity activity = reference.get();
            if (activity == null || activity.isFinishing() || activityCount == null) {
                return;
            }
            if (activityCount.getUser() > 0 && !activity.isTabLoaded[FeedbackTabs.USER.ordinal()]) {
                activity.userTab.showIndicator();
            }
            if (activityCount.getItem() > 0 && !activity.isTabLoaded[FeedbackTabs.ITEM.ordinal()]) {
                activity.itemTab.showIndicator();
            }
        }
    }
}
