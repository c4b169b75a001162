/*
 * Shows a user's awards in three tabs (contest, clipping, ask), each a fragment that receives the
 * USER_ID from the intent. The page view and each tab selection are logged through Logger with
 * that user as to_user_id. DEFAULT_TAB_TYPE chooses the starting tab by enum ordinal. When it is
 * absent or CONTEST, the first tab stays and its event is logged directly. If USER_ID is missing,
 * onCreate returns right after binding views, leaving the toolbar and tabs unset.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;

import jp.daldalor.iqon.adapters.SlidingTabsAdapter;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.fragments.AwardAskListFragment;
import jp.daldalor.iqon.fragments.AwardClippingListFragment;
import jp.daldalor.iqon.fragments.AwardContestListFragment;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.SlidingTabLayout;

public class AwardActivity extends AppCompatActivity{
    @BindView(R.id.loading) RelativeLayout loading;
    @BindView(R.id.viewpager) ViewPager viewPager;
    @BindView(R.id.sliding_tabs) SlidingTabLayout slidingTabLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;

    private UserSession userSession;
    private HashMap<String, String> attrs;
    private ActionBar actionBar;

    /**
     * Ordinals double as page indexes, so the order must match the adapter's add order: CONTEST 0,
     * CLIPPING 1, ASK 2; for example, ASK leads to setCurrentItem(2).
     */
    public enum AwardType {
        CONTEST, CLIPPING, ASK
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sliding_tabs_basic_fragment);

        ButterKnife.bind(this);

        // intent の情報を取得する
        Intent intent = getIntent();

        // ユーザーID
        String userId = intent.getStringExtra("USER_ID");
        // Null when the extra is absent, which is handled the same as CONTEST.
        AwardType defaultTabType = (AwardType) intent.getSerializableExtra("DEFAULT_TAB_TYPE");

        // Early return leaves userSession and attrs null; no tab listener is registered, so
        // publishLogEvent is never reached.
        if(userId == null){
            return ;
        }

        // ユーザーIDを渡すようにする
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);

        //ログイン時の情報マップを作る
        userSession = new UserSession(getApplicationContext());

        //ログ情報マップ
        attrs = new HashMap<>();
        attrs.put("to_user_id", userId);

        //ページ遷移
        Logger.publishPv("/award/", userSession.getUserId(), attrs);

        // ActionBar セットアップ
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.award);
        }

        // スライディングタブの準備
        final SlidingTabsAdapter slidingTabsAdapter = new SlidingTabsAdapter(getSupportFragmentManager(), this);
        // Every tab shares the same args bundle; the last argument is the event name that
        // getTabEvent later returns for that position.
        slidingTabsAdapter.add(AwardContestListFragment.class, args, getString(R.string.award_contest_tab_label), "/tab/award/contest/");
        slidingTabsAdapter.add(AwardClippingListFragment.class, args, getString(R.string.award_clipping_tab_label), "/tab/award/clipping/");
        slidingTabsAdapter.add(AwardAskListFragment.class, args, getString(R.string.award_ask_tab_label), "/tab/award/ask/");

        // スライディングタブの準備 End

        // スライディングタブのイベントを設定する
        viewPager.setAdapter(slidingTabsAdapter);
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 何もしない
            }

            @Override
            public void onPageSelected(int position) {
                // Logs the event registered for the newly selected tab.
                String eventName = slidingTabsAdapter.getTabEvent(position);
                publishLogEvent(eventName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 何もしない
            }
        });

        // 初期表示ページを設定する
        if (defaultTabType == null || defaultTabType == AwardType.CONTEST) {
            // 初期読み込み用のイベントを投げる
            publishLogEvent("/tab/award/contest/");
        } else {
            // 初期表示ページを変える
            viewPager.setCurrentItem(defaultTabType.ordinal());
        }

    }

    /**
     * Relies on userSession and attrs from onCreate, so it is valid only after they are set.
     */
    private void publishLogEvent(String eventName){
        Logger.publishEvent(eventName, userSession.getUserId(), attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // ActionBar 等幅問題修正
        if(toolbar != null){
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button behaves like Back.
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clean up
        attrs = null;
        actionBar = null;

        // Runs after the fields are cleared, as the final teardown step.
        Util.cleanupViewFromActivity(this);
    }
}
