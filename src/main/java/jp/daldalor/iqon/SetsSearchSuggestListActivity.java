/*
 * Drives a keyword search screen for sets, where the search field starts unfocusable and tapping
 * it hides the action bar and makes it editable. While the field is focused, each edit either asks
 * SuggestCellData for suggestions for the typed text or, when the text is empty, fills the list
 * from SearchHistoryHelper's stored keywords. Suggestion results reach the list through
 * receiveSuggestKeywordListEvent, which Otto delivers only between onResume and onPause. Enter or
 * the search icon calls runSearch, which opens SetsTagListActivity with the keyword and records it
 * in history. Back while the field is focused leaves edit mode instead of closing the screen.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.adapters.SuggestListAdapter;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.KeywordSearchType;
import jp.daldalor.iqon.events.UpdateSuggestListEvent;
import jp.daldalor.iqon.libs.SearchHistoryHelper;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.SuggestCellData;

/**
 * Acts as its own text watcher, key listener and focus listener for the search field, all attached
 * in onCreate.
 */
public class SetsSearchSuggestListActivity extends AppCompatActivity
        implements TextWatcher, View.OnKeyListener, View.OnFocusChangeListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.search_form_layout)
    RelativeLayout searchFormLayout;
    @BindView(R.id.search_form)
    EditText searchFormText;
    @BindView(R.id.input_clear_image)
    ImageView inputClearImage;
    @BindView(R.id.keyword_list_name)
    TextView keywordListName;
    @BindView(R.id.keyword_list)
    ListView searchSuggestList;
    /**
     * Shown only while the list has rows; both list fillers switch this and footerPadding
     * together.
     */
    @BindView(R.id.list_header_padding)
    View headerPadding;
    @BindView(R.id.list_footer_padding)
    View footerPadding;

    private ActionBar actionBar;
    private UserSession userSession;
    /**
     * One adapter backs both suggestion rows and history rows, and each fill clears it first.
     */
    private SuggestListAdapter adapter;

    /**
     * History store scoped to KeywordSearchType.SETS_SEARCH; it is read when the input is empty
     * and written after each non-empty search.
     */
    private SearchHistoryHelper helper;

    /**
     * Enters edit mode. Focus can be taken only after setFocusable and setFocusableInTouchMode are
     * switched on. The resulting focus change then shows the keyboard and, for empty text, the
     * history.
     */
    @OnClick({R.id.search_form_layout, R.id.search_form})
    public void onClickSearchLayout() {
        if (actionBar != null) {
            actionBar.hide();
        }
        searchFormText.setFocusable(true);
        searchFormText.setFocusableInTouchMode(true);
        searchFormText.requestFocus();
        keywordListName.setVisibility(View.GONE);
    }

    @OnClick(R.id.search_icon_image)
    public void onClickSearchIcon(View view) {
        runSearch(view);
    }

    @Override
    public void onBackPressed() {
        // Back while editing restores the toolbar and list title and makes the field unfocusable
        // again instead of leaving. Setting empty text also fires afterTextChanged, which hides
        // the clear icon and refills the history.
        if (searchFormText.isFocused()) {
            if (actionBar != null) {
                actionBar.show();
            }
            searchFormText.setText("");
            searchFormText.setFocusable(false);
            searchFormText.setFocusableInTouchMode(false);
            keywordListName.setVisibility(View.VISIBLE);
            SuggestCellData.updateSuggestList(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Every item returns true, so items other than home are reported as handled without
            // any action.
            case android.R.id.home :
                finish();
                break;
        }
        return true;
    }

    public void onClickCancelButton(View view) {
        finish();
    }

    @Override
    public void onDestroy(){
        actionBar = null;
        Util.cleanupViewFromActivity(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // After unregistering, suggestion events posted while the screen is paused are not
        // delivered here.
        BusHolder.get().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering after super.onResume lets receiveSuggestKeywordListEvent receive suggestion
        // events again.
        BusHolder.get().register(this);
    }

    /**
     * Replaces the list contents with the event's suggestions. An empty suggestion list leaves the
     * adapter cleared and hides both padding views.
     */
    @Subscribe
    public void receiveSuggestKeywordListEvent(UpdateSuggestListEvent event) {
        this.adapter.clear();
        if (event.getSuggestList().size() > 0) {
            headerPadding.setVisibility(View.VISIBLE);
            footerPadding.setVisibility(View.VISIBLE);
            for (SuggestCellData data: event.getSuggestList()) {
                adapter.add(data);
            }
        } else {
            headerPadding.setVisibility(View.GONE);
            footerPadding.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate and setContentView.
        CommonActions.commonActionAtFirst(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sets_search_keyword_list);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.search_sets);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        userSession = new UserSession(getApplicationContext());

        Logger.publishPv("/sets/search_suggest_list/", userSession.getUserId());

        // Keeps the keyboard hidden on entry; it is opened only when the field gains focus, in
        // onFocusChange.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        searchFormLayout.setVisibility(View.VISIBLE);
        // Starting unfocusable makes a tap go to onClickSearchLayout rather than placing the
        // cursor at once.
        searchFormText.setFocusable(false);
        searchFormText.setFocusableInTouchMode(false);
        searchFormText.addTextChangedListener(this);
        searchFormText.setOnKeyListener(this);
        searchFormText.setOnFocusChangeListener(this);
        searchFormText.setInputType(InputType.TYPE_CLASS_TEXT);

        // The adapter starts empty; rows arrive later from history or from suggestion events.
        ArrayList<SuggestCellData> dataList = new ArrayList<>();
        adapter = new SuggestListAdapter(
                this,
                android.R.layout.simple_list_item_1,
                dataList,
                SuggestListAdapter.MODE_SETS_SEARCH_SUGGEST
        );
        adapter.setUserSession(this.userSession);
        searchSuggestList.setAdapter(adapter);

        helper = new SearchHistoryHelper(getApplicationContext(), KeywordSearchType.SETS_SEARCH);

        // Passes null rather than text, the same call onBackPressed makes when leaving edit mode.
        SuggestCellData.updateSuggestList(null);
    }

    /**
     * Gaining focus forces the keyboard open and, if nothing is typed yet, lists the search
     * history. Losing focus hides the keyboard for the field's window.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            if (searchFormText.getText().length() == 0) {
                showSearchHistoryList();
            }
        } else {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Suggestions are requested only for non-empty text. An edit to empty hides the clear
        // icon and shows the search history.
        if (s.length() > 0) {
            inputClearImage.setVisibility(View.VISIBLE);
            SuggestCellData.updateSuggestList(s.toString());
        } else {
            inputClearImage.setVisibility(View.GONE);
            showSearchHistoryList();
        }
    }

    /**
     * Only the ENTER key-down runs a search and is consumed. The matching key-up and all other
     * keys return false, so the field handles them normally.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean result = false;
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            runSearch(view);
            result = true;
        }
        return result;
    }

    /**
     * Emptying the text fires afterTextChanged, which shows the history; the field's focus is then
     * cleared.
     */
    @OnClick(R.id.input_clear_image)
    public void onClickInputClear(View view) {
        searchFormText.setText("");
        searchFormText.clearFocus();
    }

    /**
     * Empty text opens nothing and records nothing, but the keyboard is hidden either way, using
     * the passed view's window token. Example: typing "denim" and pressing Enter logs the event,
     * opens SetsTagListActivity with extra "tag" set to "denim", then adds "denim" to history.
     */
    private void runSearch(View view) {
        SpannableStringBuilder sb = (SpannableStringBuilder) searchFormText.getText();
        String currentKeyword = sb.toString();

        if (currentKeyword.length() > 0) {
            Logger.publishEvent(
                    "/sets/search_suggest_list/search_event/",
                    userSession.getUserId()
            );
            Intent intent = new Intent(this, SetsTagListActivity.class);
            intent.putExtra("tag", currentKeyword);

            startActivity(intent);

            // History is written after the activity is started, so the new keyword appears on the
            // next history fill, not in the current list.
            helper.addKeyword(currentKeyword);
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds rows from stored keywords with hit count 0, so history rows carry only the tag. An
     * empty history clears the list and hides the padding.
     */
    private void showSearchHistoryList() {
        List<String> list = helper.getHistoryList();
        adapter.clear();
        if (list.size() > 0) {
            headerPadding.setVisibility(View.VISIBLE);
            footerPadding.setVisibility(View.VISIBLE);
            for (String str : list) {
                SuggestCellData data = new SuggestCellData();
                data.setTag(str);
                data.setHitCount(0);
                adapter.add(data);
            }
        } else {
            headerPadding.setVisibility(View.GONE);
            footerPadding.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }
}
