/*
 * Lists the saved search conditions from ItemSearchConditionsHelper in a RecyclerView and switches
 * between browsing and edit mode. isEditMode is the state the rest shares: the drag callback reads
 * it, buildList passes it to a new adapter, the menu title follows it, and onResume and back both
 * check it. Entering edit mode rebuilds the list. Leaving it hands the adapter's current objects
 * to the helper, then rebuilds the list and refreshes the menu. The empty text is updated after
 * every rebuild or refresh.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import jp.daldalor.iqon.adapters.ItemSearchConditionsAdapter;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ItemSearchConditionsHelper;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

/**
 * Every saved item search condition, newest first; a tap opens the search with it. In edit mode
 * the conditions can be removed, and moved by a long press and drag; leaving edit mode (the menu
 * or back) saves the list as it stands. SearchTop passes IS_PREMIUM and ITEM_CATEGORY_LIST on to
 * the searches opened from here.
 */
public class ItemSearchConditionsListActivity extends AppCompatActivity {

    /**
     * Id of the single menu item, which toggles edit mode.
     */
    private static final int MENU_EDIT = 1;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.item_search_conditions_empty_text)
    AppCompatTextView emptyText;

    private ItemSearchConditionsHelper helper;
    private ItemSearchConditionsAdapter adapter;
    private UserSession userSession;
    private ArrayList<Object> itemCategoryList;
    private boolean isPremium;
    private boolean isEditMode = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_search_conditions_list);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.search_top_search_conditions_label);
        }

        userSession = new UserSession(getApplicationContext());
        Logger.publishPv("/search_conditions_list/", userSession.getUserId());

        Intent intent = getIntent();
        isPremium = intent.getBooleanExtra("IS_PREMIUM", false);
        // Both extras are read once and handed to every adapter. IS_PREMIUM is false when absent.
        itemCategoryList = Util.castObject(intent.getSerializableExtra("ITEM_CATEGORY_LIST"));
        helper = new ItemSearchConditionsHelper(getApplicationContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only up and down drags are allowed and the swipe directions are 0, so rows can be
        // reordered but never swiped away, and onSwiped has nothing to do.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean isLongPressDragEnabled() {
                // This is read on each long press, so changing isEditMode turns dragging on or off
                // without attaching the helper again.
                return isEditMode;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The new order exists only in the adapter here and reaches the helper when edit
                // mode ends. Every move is accepted.
                adapter.move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);

        // onResume relies on the adapter created here, which always exists because onCreate runs
        // first.
        buildList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A search opened from here may have saved another condition.
        if (!isEditMode) {
            adapter.dataSetChange(helper.getConditionsList());
            showEmptyText();
        }
    }

    /**
     * A new adapter each time, because the cells take edit mode when they are made.
     */
    private void buildList() {
        adapter = new ItemSearchConditionsAdapter(helper.getConditionsList(), userSession, itemCategoryList, isPremium, isEditMode);
        recyclerView.setAdapter(adapter);
        showEmptyText();
    }

    private void showEmptyText() {
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void finishEditMode() {
        // The adapter's current order must reach the helper before buildList reloads the list from
        // the helper.
        helper.addAll(adapter.getObjects());
        isEditMode = false;
        buildList();
        // This rebuilds the menu through onCreateOptionsMenu, which picks the title from the new
        // isEditMode.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The one item always shows in the action bar. It reads complete while editing and edit
        // otherwise.
        menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, isEditMode
                ? R.string.item_search_conditions_list_menu_complete
                : R.string.item_search_conditions_list_menu_edit)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_EDIT:
                if (isEditMode) {
                    finishEditMode();
                } else {
                    isEditMode = true;
                    buildList();
                    invalidateOptionsMenu();
                }
                break;
            case android.R.id.home:
                // Up goes through onBackPressed, so in edit mode it saves and leaves edit mode
                // instead of closing the screen.
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isEditMode) {
            finishEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }
}
