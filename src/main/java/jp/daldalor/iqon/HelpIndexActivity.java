/*
 * onCreate binds the views, logs a page view under the session's user id and sets up the toolbar
 * with an up button. It then builds the drawer from MenuListView and an ActionBarDrawerToggle, and
 * starts a background fetch whose result is passed to the drawer list. The activity registers
 * itself as the drawer listener and forwards each event to the toggle. onPostCreate syncs the
 * toggle icon, and onDestroy drops the toggle, the list and the session, which the null checks in
 * later callbacks rely on.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;
import jp.daldalor.iqon.ui.MenuListView;

/**
 * Help, opened from the drawer: the FAQ page in the web view, and the inquiry form that mails the
 * support desk. The screen keeps the navigation drawer, like the other drawer entries.
 */
public class HelpIndexActivity extends AppCompatActivity implements DrawerLayout.DrawerListener {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private ActionBarDrawerToggle drawerToggle;
    private MenuListView menuListView;
    private UserSession userSession;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_index);
        // bind must follow setContentView, since it looks up the drawer and toolbar in the
        // inflated layout. It must also precede initNavDrawer, which uses both.
        ButterKnife.bind(this);

        userSession = new UserSession(getApplicationContext());
        Logger.publishPv("/help/", userSession.getUserId());

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.menu_faq);
        }

        initNavDrawer();
        // The drawer is first built without user data; the task fills it in when the fetch ends.
        new UserSessionFetchDataTask(userSession, session -> {
            // The callback can arrive after onDestroy has cleared menuListView, and this check
            // skips the binding then.
            if (menuListView != null) {
                menuListView.bindUserData(session);
            }
        }).execute();
    }

    private void initNavDrawer() {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        menuListView = new MenuListView(this);
        menuListView.buildLayout(MenuListView.MenuType.HELP, drawerLayout);
        // The drawer list gets the width from Util.calcDrawerWidth and the full height, and START
        // gravity puts it on the leading edge.
        int drawerWidth = Util.calcDrawerWidth(getApplicationContext());
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(drawerWidth, DrawerLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START;
        drawerLayout.addView(menuListView, lp);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The activity, not the toggle, is registered, so every drawer event goes through the four
        // callbacks below.
        drawerLayout.addDrawerListener(this);
    }

    @OnClick(R.id.help_index_faq)
    public void onClickFaq() {
        Util.intentToWebViewActivity(this, getString(R.string.inquiry_faq));
    }

    @OnClick(R.id.help_index_inquiry)
    public void onClickInquiry() {
        startActivity(new Intent(this, UserFeedbackActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does back go on to the
        // default handling.
        if (drawerLayout.isDrawerOpen(menuListView)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is passed to the toggle, which opens or closes the drawer. Every
        // item returns true, so none reaches the default handling.
        if (item.getItemId() == android.R.id.home) {
            drawerToggle.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // 0 keeps the toggle icon from following the drawer while it slides, as on the other
        // drawer screens.
        drawerToggle.onDrawerSlide(drawerView, 0);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerToggle.onDrawerOpened(drawerLayout);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerToggle.onDrawerClosed(drawerLayout);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // drawerToggle is null after onDestroy, so a state change delivered then is ignored.
        if (drawerToggle != null) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after the restored state is applied, this sets the toggle icon to match whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling these after super.onDestroy is what the null checks in the fetch callback and
        // onDrawerStateChanged guard against.
        drawerToggle = null;
        menuListView = null;
        userSession = null;
    }
}
