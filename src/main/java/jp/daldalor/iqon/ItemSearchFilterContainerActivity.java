/*
 * Hosts one search-filter screen, chosen by the "MODE" intent extra: category, price, color or
 * brand. onCreate logs a page view, sets the toolbar title (or, for brand, shows the keyword form
 * instead), and places the matching fragment in fragment_container with the incoming
 * ITEM_SEARCH_QUERY map as its argument. In brand mode, tapping the form mask opens
 * SearchKeywordActivity for a result. The returned keyword is written into the form and, 100 ms
 * later, broadcast as a BrandSearchEvent on the RxBus, while the clear button broadcasts an event
 * with no keyword. A null or unknown mode finishes the activity at once.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.KeywordSearchType;
import jp.daldalor.iqon.events.BrandSearchEvent;
import jp.daldalor.iqon.fragments.ItemSearchFilterBrandListFragment;
import jp.daldalor.iqon.fragments.ItemSearchFilterCategoryListFragmentOld;
import jp.daldalor.iqon.fragments.ItemSearchFilterColorPalletFragment;
import jp.daldalor.iqon.fragments.ItemSearchFilterPriceListFragment;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

public class ItemSearchFilterContainerActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds between filling the form with a returned keyword and broadcasting the
     * BrandSearchEvent in onActivityResult.
     */
    private static final int RESULT_DELAY_DURATION = 100;
    /**
     * Supplies both the request code used to launch SearchKeywordActivity and the one checked on
     * return, so the two always match.
     */
    private static final KeywordSearchType KEYWORD_SEARCH_TYPE = KeywordSearchType.ITEM_SEARCH_FILTER;
    /**
     * Static, so one Handler is shared by every instance of this activity; its posted runnables
     * run on the looper of the thread that initialized this class.
     */
    private static Handler handler = new Handler();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Wrapper of the keyword search form; hidden in onCreate and made visible only in BRAND mode.
     */
    @BindView(R.id.search_form_layout)
    RelativeLayout searchFromLayout;

    @BindView(R.id.search_form)
    AppCompatEditText searchForm;

    /**
     * Its visibility follows whether the form holds text, through changeKeywordClearButtonStatus.
     */
    @BindView(R.id.search_clear_image)
    AppCompatImageView keywordClearButton;

    private UserSession userSession;
    /**
     * Only chooses which page-view path is logged for COLOR and BRAND.
     */
    private boolean fromNewItemSearch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Read first, because a missing or unknown value ends the activity without showing any
        // fragment.
        final String mode = intent.getStringExtra("MODE");

        setContentView(R.layout.item_search_filter_container);
        // Must follow setContentView; until then the bound view fields are null.
        ButterKnife.bind(this);
        userSession = new UserSession(getApplicationContext());

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // Hidden up front so every mode except BRAND shows only a toolbar title.
        searchFromLayout.setVisibility(View.GONE);

        // May be null, in which case the fragment receives a null ITEM_SEARCH_QUERY argument.
        HashMap<String, String> obj = (HashMap<String, String>) Util.castObject(intent.getSerializableExtra("ITEM_SEARCH_QUERY"));
        if (obj != null) {
            String modeStr = obj.get("mode");
            // For a "like_item" search, the current user's id is added under user_id before the
            // map is handed to the fragment.
            if (modeStr != null && modeStr.equals("like_item"))
                obj.put("user_id", userSession.getUserId());

            // A from_item_search value of "new" switches COLOR and BRAND to their alternate
            // page-view paths.
            if (obj.containsKey("from_item_search") && obj.get("from_item_search").equals("new")) {
                this.fromNewItemSearch = true;
            }
        }
        final HashMap<String, String> params = obj;

        Bundle args = new Bundle();
        args.putSerializable("ITEM_SEARCH_QUERY", params);

        if (mode == null) {
            finish();
        } else {
            Fragment fragment;
            switch (mode) {
                case "CATEGORY":
                    Logger.publishPv("/item/search/filter/category/", this.userSession.getUserId());
                    fragment = new ItemSearchFilterCategoryListFragmentOld();
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setTitle(R.string.item_search_filter_category_activity_title);
                    }
                    break;
                case "PRICE":
                    Logger.publishPv("/item/search/filter/price/", this.userSession.getUserId());
                    fragment = new ItemSearchFilterPriceListFragment();
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setTitle(R.string.item_search_filter_title_price);
                    }
                    break;
                case "COLOR":
                    if (this.fromNewItemSearch) {
                        Logger.publishPv("/search_item_filter_color/", this.userSession.getUserId());
                    } else {
                        Logger.publishPv("/item/search/filter/color/", this.userSession.getUserId());
                    }
                    fragment = new ItemSearchFilterColorPalletFragment();
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setTitle(R.string.item_search_filter_title_color);
                    }
                    break;
                case "BRAND":
                    if (this.fromNewItemSearch) {
                        Logger.publishPv("/search_item_filter_brand/", this.userSession.getUserId());
                    } else {
                        Logger.publishPv("/item/search/filter/brand/", this.userSession.getUserId());
                    }
                    fragment = new ItemSearchFilterBrandListFragment();
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        // Brand mode shows the search form instead of a title. Because this sits
                        // inside the action-bar null check, the form appears only when an action
                        // bar exists.
                        searchFromLayout.setVisibility(View.VISIBLE);
                        searchForm.setHint(R.string.item_search_filter_title_brand);
                    }
                    break;
                default:
                    // Returns rather than breaking, because no fragment exists for an unknown
                    // mode.
                    finish();
                    return;
            }
            // Every mode receives the same bundle holding the query map.
            fragment.setArguments(args);
            changeFragment(fragment);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies toolbar sizing after a rotation or other configuration change handled by this
        // activity.
        if (this.toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), this.toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen without setting a result. The method returns true for
            // every item, so all selections count as handled.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * replace keeps at most one filter fragment in the container. commitAllowingStateLoss lets the
     * commit proceed even after state has been saved, at the cost of the fragment not being
     * restored in that case.
     */
    private void changeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userSession = null;
        CommonActions.commonActionAtDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the keyword request code is handled; anything else is
        // ignored.
        if (resultCode == RESULT_OK && requestCode == KEYWORD_SEARCH_TYPE.getRequestCode()) {
            String result = data.getStringExtra("keyword");
            // Example: keyword "abc" puts "abc" in the form, moves the cursor to 3, makes the
            // clear button visible, and 100 ms later sends an event carrying "abc".
            searchForm.setText(result);
            searchForm.setSelection(result.length());
            changeKeywordClearButtonStatus(result);
            // The event goes out on the shared handler after RESULT_DELAY_DURATION rather than
            // immediately.
            handler.postDelayed(() -> {
                final BrandSearchEvent brandListSearchEvent = new BrandSearchEvent();
                brandListSearchEvent.setKeyword(result);
                brandListSearchEvent.setSuccess(true);
                RxBusProvider.getInstance().send(brandListSearchEvent);
            }, RESULT_DELAY_DURATION);
        }
    }

    /**
     * Tapping form_mask opens the keyword screen for a result instead of editing the form in
     * place.
     */
    @OnClick(R.id.form_mask)
    public void onClickEditTextMask() {
        startActivityForResult(SearchKeywordActivity.createIntent(this, KEYWORD_SEARCH_TYPE), KEYWORD_SEARCH_TYPE.getRequestCode());
        // Zero resources turn off the transition animation.
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.search_clear_image)
    public void onClickSearchClearButton() {
        // Clearing broadcasts a successful event with no keyword set, so brand listeners are
        // notified that the keyword has been removed.
        searchForm.setText(null);
        searchForm.clearFocus();
        changeKeywordClearButtonStatus(null);
        final BrandSearchEvent brandListSearchEvent = new BrandSearchEvent();
        brandListSearchEvent.setSuccess(true);
        RxBusProvider.getInstance().send(brandListSearchEvent);
    }

    /**
     * A null or empty keyword hides the clear button; any other text shows it.
     */
    private void changeKeywordClearButtonStatus(@Nullable String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            keywordClearButton.setVisibility(View.GONE);
        } else {
            keywordClearButton.setVisibility(View.VISIBLE);
        }
    }
}
