/*
 * Runs the home screen: a drawer menu, a looping tab pager, a floating button that opens the
 * create dialog, a feedback badge in the action bar and a timed add-to-collection button. onCreate
 * reads the launch extras to pick a startup path: an emergency dialog or update alert from
 * appState, the walkthrough and brand selection after registration, or otherwise a session refresh
 * that may lead to the UOB screens, plus a delayed collection popup. Each onResume subscribes to
 * the RxBus and starts OnResumeTask to refresh user data and the badge. onPause disposes that
 * subscription and cancels every callback pending on the shared handler.
 */
package jp.daldalor.iqon;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

import jp.daldalor.iqon.cache.BitmapCache;
import jp.daldalor.iqon.commons.AppStateChecker;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.PopupUobBrandSelectController;
import jp.daldalor.iqon.commons.PopupUobController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.events.AddCollectionEvent;
import jp.daldalor.iqon.events.CollectionSelectDialogDismissEvent;
import jp.daldalor.iqon.fragments.CollectionSelectDialogFragment;
import jp.daldalor.iqon.libs.CollectionUtil;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.tasks.UserSessionRefreshTask;
import jp.daldalor.iqon.ui.MenuListView;
import jp.daldalor.iqon.ui.looptab.LoopTabLayoutView;
import jp.daldalor.iqon.ui.loopviewpager.LoopViewPager;

/**
 * Implements View.OnClickListener only for the feedback action view. It implements DrawerListener
 * so that drawer events reach drawerToggle and are also logged.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, DrawerLayout.DrawerListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.tab_shadow)
    View tabShadow;
    @BindView(R.id.viewpager)
    LoopViewPager viewPager;
    @BindView(R.id.tabs_layout)
    LoopTabLayoutView loopTabLayoutView;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.fab_background)
    View fabBackground;
    @BindView(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.add_collection_button)
    AppCompatTextView addCollectionButton;

    private UserSession userSession;
    private LayoutInflater inflater;
    private ActionBar actionBar;
    private ActionBarDrawerToggle drawerToggle;
    private MenuListView menuListView;
    private RelativeLayout feedbackCountLayout;
    private TextView feedbackCountTextView;
    private ImageView feedbackImageView;
    /**
     * Set by an AddCollectionEvent and cleared when the button's timed hide runs, or on each
     * onResume. While it is true, showBottomButton does not bring the floating button back.
     */
    private boolean isShownCollectionButton = false;
    /**
     * Captured in onCreate before initFeedbackCountLayout runs, because adjustFeedbackLayout
     * multiplies by it to turn dp padding into pixels.
     */
    private float density;
    /**
     * Comes from the optional "appState" intent extra, so it stays null when the launcher did not
     * pass one; the update popup's buttons read it later.
     */
    private AppStateChecker.AppState appState;
    /**
     * Holds the id from the most recent AddCollectionEvent, which the add-collection button passes
     * to the selection dialog.
     */
    private String collectionItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Binding has to follow setContentView, because the bound views are looked up in the
        // layout it inflates.
        ButterKnife.bind(this);

        // Lollipop未満ではタブの影を表示する
        if (Build.VERSION.SDK_INT < 21) {
            tabShadow.setVisibility(View.VISIBLE);
        }

        // Picks the starting tab from the INITIAL_POSITION extra and falls back to the ordinal of
        // HomeTab.SET when the extra is missing.
        int initialPosition = getIntent().getIntExtra("INITIAL_POSITION", HomeTab.SET.ordinal());

        // The center index and the pager are given to the tab layout before init, which builds the
        // tabs from them.
        loopTabLayoutView.setCenterPositionIndex(initialPosition);
        loopTabLayoutView.setViewPager(viewPager);
        loopTabLayoutView.init();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start is posted to the static handler rather than run at once. onPause and
                // receiveAddCollectionEvent clear that handler, so a tap that has not run yet can
                // be dropped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(HomeActivity.this, CreateDialogActivity.class);
                        // 5.0以上はshare element transitionするようにする.それ以下は通常通り開く
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The floating button is the shared element, matched to the create
                            // dialog by the transition name string.
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(HomeActivity.this, fab, getString(R.string.transition_create_dialog));
                            HomeActivity.this.startActivity(i, options.toBundle());
                        }
                        else {
                            HomeActivity.this.startActivity(i);
                        }
                    }
                });

            }
        });


        // 各種画面で共通のアクションを実行
        CommonActions.commonActionAtFirst(this);

        userSession = new UserSession(this);

        inflater = LayoutInflater.from(this);

        density = getResources().getDisplayMetrics().density;

        // appStateのチェック
        Intent intent = getIntent();
        // The emergency dialog takes precedence over the update alert, so at most one of them is
        // shown.
        appState = (AppStateChecker.AppState)intent.getSerializableExtra("appState");
        if(appState != null) {
            if(appState.isEmg()) {
                AppStateChecker.Emg emg = appState.getEmg();
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", emg.getTitle());
                bundle.putString("MESSAGE", emg.getMessage());
                EmgDialogFragment fragment = new EmgDialogFragment();
                fragment.setArguments(bundle);
                // A recreated screen gets the restored dialog back, so none is added then.
                if (savedInstanceState == null) {
                    fragment.show(getSupportFragmentManager(), "emg_dialog");
                }
            }
            else if(appState.isUpdate()) {
                showVersionUpPopup();
            }
        }

        // REGISTERから遷移して来た場合は、ウォークスルーとUOBブランド選択を表示する
        String from = intent.getStringExtra("FROM");
        // A launch marked REGISTER shows onboarding only; the session refresh and the delayed
        // collection popup below are skipped on this path.
        if(from != null && from.equals("REGISTER")) {
            // ウォークスルーの表示
            Intent walkthrough = new Intent(this, WalkthroughActivity.class);
            startActivity(walkthrough);
            // UOBブランド選択の表示
            Intent uobBrandSelect = new Intent(this, UobBrandSelectActivity.class);
            startActivity(uobBrandSelect);
        }
        else {
            // ユーザのセッションリフレッシュ後にUOBポップアップの判定を行う
            UserSessionRefreshTask userSessionRefreshTask = new UserSessionRefreshTask(userSession, new UserSessionRefreshTask.AsyncTaskCallback() {
                @Override
                public void onResponse(UserSession userSession) {
                    new PopupUobController(HomeActivity.this.getApplicationContext(), userSession,
                        new PopupUobController.OnPopupUobListener() {
                            @Override
                            public void onPopupUob(boolean popupBrandSelect, boolean popupRegisterEmail) {
                                // Brand selection wins when both flags are set; the register-email
                                // flag is passed along in its intent instead of opening the email
                                // screen as well.
                                if (popupBrandSelect) {
                                    Intent intent = new Intent(HomeActivity.this, UobBrandSelectActivity.class);
                                    intent.putExtra("key_target_existing_user", true);
                                    intent.putExtra("key_popup_register_email", popupRegisterEmail);
                                    startActivity(intent);
                                } else if (popupRegisterEmail) {
                                    // メールアドレスが未登録の既存ユーザ向け
                                    Intent intent = new Intent(HomeActivity.this, UobRegisterEmailActivity.class);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onNoTargetVersion() {
                                // ブランドいいね!通知から遷移して来た場合
                                boolean fromLikeBrandPush = getIntent().getBooleanExtra("IS_LIKE_BRAND_PUSH", false);
                                if (fromLikeBrandPush) {
                                    new PopupUobBrandSelectController(HomeActivity.this, userSession);
                                }
                            }
                        }
                    );
                }
            });
            userSessionRefreshTask.execute();


            // Opens the collection popup 1250 ms later unless the popup_collection_uob_flag
            // preference is already true. onPause, or an AddCollectionEvent arriving in that
            // window, clears the handler and cancels this popup.
            handler.postDelayed(() -> {
                boolean popupFlag = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("popup_collection_uob_flag", false);
                if(popupFlag) {
                    return;
                }
                CollectionUobPopupActivity.start(this);
            }, 1250);
        }

        // Must run after inflater and density are set, and before the options menu is built,
        // because that menu uses feedbackCountLayout as an action view.
        initFeedbackCountLayout();

        // Creates drawerToggle, which onPostCreate and the drawer callbacks later rely on.
        initNavDrawer();

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        // ActionBarに対して行う処理
        if(null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.home_ab_icon);
        }

        // タブレットの場合はイベントを送信
        if(Util.isTablet(getApplicationContext())) {
            // タブレット
            Logger.publishEvent("/is/tablet/", userSession.getUserId());
        }

        // PV送信
        Logger.publishPv("/", userSession.getUserId());
    }

    /**
     * drawerの初期化をする
     */
    private void initNavDrawer() {
        // The menu view is added as a child with START gravity, which makes it the start-edge
        // drawer. onBackPressed then checks it by reference through isDrawerOpen.
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // メニューのセットアップ
        menuListView = new MenuListView(this);
        menuListView.buildLayout(MenuListView.MenuType.HOME, drawerLayout);

        // 現在の端末の情報に合わせて, 横幅の値をセット
        int width = Util.calcDrawerWidth(getApplicationContext());
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(width, DrawerLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START;
        drawerLayout.addView(menuListView, lp);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The activity, not the toggle, is registered as the listener, so each drawer event passes
        // through the overrides below, where logging is added.
        drawerLayout.addDrawerListener(this);
    }


    /**
     * Only reruns the common actions. The new intent is not stored, so the startup popups and the
     * initial tab are not evaluated again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // 各種画面で共通のアクションを実行
        CommonActions.commonActionAtFirst(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerの状態を同期
        drawerToggle.syncState();
    }


    /**
     * 端末の設定が変更された時
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
        if(toolbar != null) Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        // フィードバックレイアウトを調整し直す
        adjustFeedbackLayout();
    }


    /**
     * レイアウトを調整する
     */
    private void adjustFeedbackLayout() {
        // Does nothing until initFeedbackCountLayout has inflated the layout. With density 2.0, a
        // phone gets 14 px of padding and a tablet 16 px.
        if(feedbackCountLayout != null) {
            int padding = 0;
            if(!Util.isTablet(getApplicationContext())) {
                // スマホ
                padding = (int)(7 * density);
            }
            else {
                // タブレット
                padding = (int)(8 * density);
            }
            feedbackCountLayout.setPadding(padding, padding, padding, padding);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 検索ボタン
        menu.add(0, 1, 0, R.string.search_top_label)
            .setIcon(R.drawable.ic_action_bar_search_button)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // マイページボタン
        menu.add(0, 2, 0, R.string.my_profile_label)
            .setIcon(R.drawable.ic_action_bar_my_profile_button)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // フィードバックボタン
        menu.add(0, 3, 0, R.string.menu_feedback).
            setActionView(feedbackCountLayout).
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null) {
            // Navigation(ホーム)ボタンが押された場合
            if(item.getItemId() == android.R.id.home) {
                // The home button is handled only when drawerToggle consumes it. A failure while
                // logging is printed and does not stop the drawer from opening.
                if (drawerToggle.onOptionsItemSelected(item)) {
                    try {
                        Logger.publishEvent("/tap/menu/open/", userSession.getUserId());
                        LogEventPublishController.publishCommonTapEvant(getApplicationContext(), "home", "menu");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            switch (item.getItemId()) {
                // 検索ボタン押下
                case 1:
                    LogEventPublishController.publishCommonTapEvant(getApplicationContext(), "home", "search");
                    Intent intent = new Intent(this, SearchTopActivity.class);
                    startActivity(intent);
                    break;
                // マイページボタン押下
                case 2:
                    LogEventPublishController.publishCommonTapEvant(getApplicationContext(), "home", "my_profile");
                    MyProfileActivity.startMyPage(this);
                    break;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see android.support.v4.widget.DrawerLayout.DrawerListener#onDrawerClosed(android.view.View)
     */
    @Override
    public void onDrawerClosed(android.view.View v) {
        drawerToggle.onDrawerClosed(drawerLayout);
        // drawerを閉じるたびに飛ばすログ
        Logger.publishEvent("/menu/closed/", userSession.getUserId());
    }

    /* (non-Javadoc)
     * @see android.support.v4.widget.DrawerLayout.DrawerListener#onDrawerOpened(android.view.View)
     */
    @Override
    public void onDrawerOpened(android.view.View v) {
        drawerToggle.onDrawerOpened(drawerLayout);
        // drawerを開くたびに飛ばすログ
        Logger.publishEvent("/menu/opend/", userSession.getUserId());
    }

    /* (non-Javadoc)
     * @see android.support.v4.widget.DrawerLayout.DrawerListener#onDrawerStateChanged(int)
     */
    @Override
    public void onDrawerStateChanged(int newState) {
        if(null != drawerToggle) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.widget.DrawerLayout.DrawerListener#onDrawerSlide(android.view.View, float)
     */
    @Override
    public void onDrawerSlide(android.view.View v, float arg1) {
        drawerToggle.onDrawerSlide(v, 0f);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The bitmap cache is cleared on every click this listener receives, before the view id is
        // checked.
        BitmapCache.clear();

        if(id == R.id.feedback_count_layout) {
            LogEventPublishController.publishCommonTapEvant(getApplicationContext(), "home", "notification");
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        }
    }

    private CompositeDisposable compositeDisposable;

    @Override
    protected void onResume() {
        super.onResume();
        isShownCollectionButton = false;
        // A fresh container is created on each resume and disposed in onPause, so there is only
        // one bus subscription while the screen is in the foreground.
        compositeDisposable = new CompositeDisposable();

        // Events are observed on the main thread because the handlers change views. Events of
        // other types pass through without effect.
        compositeDisposable.add(RxBusProvider.getInstance().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if(o instanceof AddCollectionEvent) {
                        // コレクション追加ボタン通知
                        receiveAddCollectionEvent((AddCollectionEvent)o);
                    }
                    // コレクション選択ダイアログの閉じる通知
                    if(o instanceof CollectionSelectDialogDismissEvent) {
                        CollectionSelectDialogDismissEvent dimissEvent = (CollectionSelectDialogDismissEvent)o;
                        if(dimissEvent.isNewlySelected()){
                            // ダイアログが閉じられた時に, コレクションへの追加が新たにある場合、スナックバー表示
                            showSnackbar(getString(R.string.added_to_collection_message));
                        }
                    }
                }));


        // ユーザ情報と件数の取得を非同期で行う
        OnResumeTask onResumeTask = new OnResumeTask(this);
        try {
            onResumeTask.execute();
        } catch (RejectedExecutionException e) {
            // 拒否された場合はもう一度実行する
            try {
                new OnResumeTask(this).execute();
            } catch (Exception excep) {
                excep.printStackTrace();
            }
        }

        loopTabLayoutView.onResumeFromActivity();
    }

    /**
     * The handler is shared by the floating-button start, the delayed collection popup and the
     * add-collection button timers. removeCallbacksAndMessages(null) cancels all of them at once.
     */
    private static Handler handler = new Handler();

    @Override
    protected void onRestart() {
        super.onRestart();
        // ユーザ情報を読み直してチェック
        userSession.load();
        // A null user id means the user is logged out, so the registration screen opens and this
        // screen finishes.
        if(userSession.getUserId() == null) {
            // ログアウトされている場合は、登録画面へ遷移して終了する
            Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // コレクションボタン表示中は非表示にしてからonPause
        handler.removeCallbacksAndMessages(null);
        if(addCollectionButton.getVisibility() == View.VISIBLE) {
            addCollectionButton.setVisibility(View.GONE);
            Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
        }

        // onResume always comes before onPause, so the container created there is non-null here.
        compositeDisposable.dispose();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        userSession = null;
        appState = null;
        inflater = null;
        actionBar = null;
        drawerToggle = null;
        menuListView = null;
        feedbackCountLayout = null;
        feedbackCountTextView = null;
        feedbackImageView = null;

        // 画面が終了する際に, discのキャッシュをクリア
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    DiscCache discInstance = new DiscCache(HomeActivity.this);
                    discInstance.clearCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();

        System.gc();
        super.onDestroy();
    }


    /**
     * 非同期で処理をする
     */
    public static class OnResumeTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Holds the activity weakly, so a finished screen can be collected while the task is still
         * running.
         */
        private WeakReference<HomeActivity> reference;


        public OnResumeTask(HomeActivity activity) {
            this.reference = new WeakReference<HomeActivity>(activity);
        }


        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread. fetchUserData refreshes the session before the activity
            // count is fetched.
            Integer feedbackCount = 0;
            try {
                // userSession更新(ユーザーデータ最新版へ差し替え)
                reference.get().userSession.fetchUserData();
                // 活動の件数をセット
                feedbackCount = reference.get().userSession.fetchActivityCount();
            } catch (Exception e) {
                // 取得に失敗した場合は0件として扱う
            }
            return feedbackCount;
        }


        @Override
        protected void onPostExecute(Integer feedbackCount) {
            try {
                // For example, 150 shows "99+", 5 shows "5", and 0 or a negative count sets "0"
                // and hides the badge.
                if(feedbackCount > 0) {
                    // 件数が多すぎる時, テキストの部分を変更
                    if(feedbackCount > 99) {
                        reference.get().feedbackCountTextView.setText("99+");
                    }
                    else {
                        reference.get().feedbackCountTextView.setText(String.valueOf(feedbackCount));
                    }

                    reference.get().feedbackCountTextView.setVisibility(View.VISIBLE);
                    // The selected state switches the notification icon's look to match whether
                    // the badge is showing.
                    reference.get().feedbackImageView.setSelected(true);
                }
                else {
                    reference.get().feedbackCountTextView.setText("0");
                    reference.get().feedbackCountTextView.setVisibility(View.GONE);
                    reference.get().feedbackImageView.setSelected(false);
                }

                // menuListViewの更新
                reference.get().menuListView.bindUserData(reference.get().userSession);
                // actionBarの更新
                reference.get().invalidateOptionsMenu();

            } catch (Exception e) {
                // Any exception here, including a null activity, is printed and the update is
                // skipped.
                e.printStackTrace();
            }
        }
    }

    /**
     * バックキーが押された時の処理
     */
    @Override
    public void onBackPressed() {
        // drawerが開いていたら, 閉じるの処理をする
        if(drawerLayout.isDrawerOpen(menuListView)) {
            drawerLayout.closeDrawers();
        }
        else {
            // アプリ終了確認ダイアログ
            showAppFinishDialog();
        }
    }


    /**
     * フィードバック件数レイアウトの初期化
     */
    private void initFeedbackCountLayout() {
        // The layout is inflated without a parent because it is used later as a menu action view,
        // which gets its layout from the action bar.
        feedbackCountLayout = (RelativeLayout)inflater.inflate(R.layout.feedback_count, null);
        feedbackCountTextView = (TextView)feedbackCountLayout.findViewById(R.id.feedback_count);
        feedbackImageView = (ImageView)feedbackCountLayout.findViewById(R.id.notification_button);
        // Taps on the badge go to this activity's onClick, which opens FeedbackActivity.
        feedbackCountLayout.setOnClickListener(this);
        adjustFeedbackLayout();
    }


    /**
     * アプリ終了ダイアログを表示する
     */
    private void showAppFinishDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_finish_popup_title));

        // いいえ
        alertDialogBuilder.setPositiveButton(getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

        // はい
        alertDialogBuilder.setNegativeButton(getString(R.string.app_finish),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    HomeActivity.this.finish();
                }
            });

        // Tapping outside the dialog or pressing back dismisses it without finishing the screen.
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * バージョンアップポップアップを表示する
     */
    private void showVersionUpPopup() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.update_right_now));
        // The message text comes from the appState that onCreate read, and onCreate calls this
        // method only when appState is non-null.
        alertDialogBuilder.setMessage(appState.getUpdateMessage());

        // はい
        alertDialogBuilder.setPositiveButton(getString(R.string.update),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The market URI asks the device to open the store page for this package.
                    Uri uri = Uri.parse("market://details?id=jp.daldalor.iqon");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                    // Both buttons call saveInstalled. Cancelling the dialog with back or an
                    // outside tap skips that call.
                    appState.saveInstalled(getApplicationContext());
                }
        });

        // いいえ
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    appState.saveInstalled(getApplicationContext());
                }
            });

        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Keeps the id and, if the button is already showing, hides it at once. It then hides the
     * floating button and clears the handler, shows the add-collection button after
     * ENTER_BOTTOM_BUTTON_DURATION, and hides it again after a further
     * SHOW_BOTTOM_BUTTON_DURATION. A new event restarts both timers. Clearing the handler also
     * cancels any pending collection popup or floating-button tap.
     */
    private void receiveAddCollectionEvent(AddCollectionEvent event) {
        collectionItemId = event.getId();
        if(isShownCollectionButton) {
            addCollectionButton.setVisibility(View.GONE);
            Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
        }
        // Set before the delays begin, so showBottomButton leaves the floating button hidden for
        // the whole show and hide cycle.
        isShownCollectionButton = true;
        // コレクション追加ボタン表示
        hideBottomButton();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            addCollectionButton.setVisibility(View.VISIBLE);
            Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_enter);

            handler.postDelayed(() -> {
                // The flag is reset only when the timed hide actually runs. If onPause cancels it,
                // onResume resets the flag instead.
                isShownCollectionButton = false;
                addCollectionButton.setVisibility(View.GONE);
                Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
            }, CollectionUtil.SHOW_BOTTOM_BUTTON_DURATION);
        }, CollectionUtil.ENTER_BOTTOM_BUTTON_DURATION);
    }

    /**
     * コレクション選択ボタンの押下処理
     */
    @OnClick(R.id.add_collection_button)
    public void onClickAddCollectionButton() {
        // Passes the stored item id and the source "home" to CollectionSelectDialogFragment. When
        // it closes, that dialog reports back through the CollectionSelectDialogDismissEvent
        // handled in onResume.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", collectionItemId);
        bundle.putString("from", "home");
        CollectionSelectDialogFragment collectionSelectDialogFragment = new CollectionSelectDialogFragment();
        collectionSelectDialogFragment.setArguments(bundle);
        collectionSelectDialogFragment.show(getSupportFragmentManager(), "collection_select");
    }

    /**
     * Public so that other code can hide the floating button along with its background view;
     * isShown keeps repeat calls from doing any work.
     */
    public void hideBottomButton() {
        if(fab.isShown()) {
            fab.hide();
            fabBackground.setVisibility(View.GONE);
        }
    }

    public void showBottomButton() {
        // Stays hidden while the add-collection button cycle is running, so the two buttons do not
        // show at the same time.
        if(!fab.isShown() && !isShownCollectionButton) {
            fab.show();
            fabBackground.setVisibility(View.VISIBLE);
        }
    }


    public void showSnackbar(String msgText) {
        // The "Action" button is given a null listener.
        Snackbar.make(coordinatorLayout, msgText, Snackbar.LENGTH_LONG)
            .setAction("Action", null).show();
    }


    /**
     * 緊急メンテナンス用のDialogFragment.
     */
    public static class EmgDialogFragment extends DialogFragment {
        @BindView(R.id.emg_title_text) AppCompatTextView emgTitleText;
        @BindView(R.id.emg_message_text) AppCompatTextView emgMessageText;
        private Unbinder unbinder;


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), R.style.iQON_CustomDialog);
            dialog.setContentView(R.layout.emg_dialog);
            // Binding has to follow setContentView, because the bound views are looked up in the
            // decor view that it fills.
            unbinder = ButterKnife.bind(this, dialog.getWindow().getDecorView());

            // 表示メッセージをセット
            Bundle bundle = getArguments();
            // The arguments are set in HomeActivity.onCreate before show, and the fragment system
            // restores them when it recreates the dialog.
            emgTitleText.setText(bundle.getString("TITLE"));
            emgMessageText.setText(bundle.getString("MESSAGE"));

            return dialog;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // unbinder stays null if onCreateDialog never ran. Nulling it afterwards stops a
            // second unbind, which would throw.
            if(unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
        }

        @OnClick(R.id.close_text)
        public void onClickCloseText() {
            dismiss();
        }
    }
}
