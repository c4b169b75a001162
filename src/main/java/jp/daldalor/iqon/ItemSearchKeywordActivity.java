/*
 * Lets the user type or pick an item-search keyword, then either opens the search result screen or
 * hands the keyword back to the caller. onCreate reads the launch extras, wires the autocomplete
 * field, builds tappable cells from the saved history and posts a delayed keyboard reveal. Typed
 * words (through the editor action), suggestion taps and history taps all end in selectedKeyword,
 * which records the word in history and then branches on fromSearchTop. The keyboard runnable sits
 * on a static Handler, so finish and onDestroy both remove it before the screen goes away.
 */
package jp.daldalor.iqon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.adapters.AutoCompleteAdapter;
import jp.daldalor.iqon.enums.KeywordSearchType;
import jp.daldalor.iqon.libs.SearchHistoryHelper;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.item.search.ItemCategory;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;
import jp.daldalor.iqon.ui.ItemSearchAutoComplete;

public class ItemSearchKeywordActivity extends AppCompatActivity
        implements TextView.OnEditorActionListener {
    /**
     * Cap passed to SearchHistoryHelper for how many past keywords it keeps for item search.
     */
    private static final int HISTORY_MAX_COUNT = 10;
    /**
     * Delay in milliseconds between onCreate and the keyboard reveal.
     */
    private static final int DELAYED_SHOW_KEYBOARD_TIME = 200;
    /**
     * Static, so it is shared by every instance and outlives each one; the runnable below refers
     * to this activity's field, which is why it is removed again in finish and onDestroy.
     */
    private static Handler handler = new Handler();
    private final Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            Util.showSoftwareKeyboard(getApplicationContext(), searchEditText);
        }
    };

    /**
     * Intent extra keys read in onCreate; KEYWORD and IMMEDIATE are also the keys of the result
     * Intent built in finishWithSetResult.
     */
    public static final String FROM_SEARCH_TOP = "from_search_top";
    public static final String ITEM_CATEGORY_LIST = "item_category_list";
    public static final String IS_PREMIUM = "is_premium";
    public static final String IMMEDIATE = "immediate";
    public static final String KEYWORD = "keyword";
    public static final String INVALID_FINISH_ANIMATION = "invalid_finish_animation";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.search_edit_text)
    AutoCompleteTextView searchEditText;
    @BindView(R.id.search_clear)
    ImageView searchClear;
    @BindView(R.id.history_container)
    LinearLayout historyContainer;
    @BindView(R.id.toolbar_shadow)
    View toolbarShadow;

    private boolean fromSearchTop;
    /**
     * Handed on whole to the result screen; only its first element is read here, as an
     * ItemCategory.
     */
    private ArrayList<Object> itemCategoryList;
    private boolean isPremium;
    private boolean immediate;
    /**
     * Controls whether finish replaces the closing transition with none; see the default in
     * onCreate.
     */
    private boolean invalidFinishAnimation;

    private SearchHistoryHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_search_keyword);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarShadow.setVisibility(View.GONE);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        fromSearchTop = intent.getBooleanExtra(FROM_SEARCH_TOP, false);
        itemCategoryList = (ArrayList<Object>) Util.castObject(
                intent.getSerializableExtra(ITEM_CATEGORY_LIST)
        );
        isPremium = intent.getBooleanExtra(IS_PREMIUM, false);
        immediate = intent.getBooleanExtra(IMMEDIATE, false);
        // Defaults to true, so a caller that omits the extra gets no closing animation.
        invalidFinishAnimation = intent.getBooleanExtra(INVALID_FINISH_ANIMATION, true);

        // 渡されたキーワードを入力欄に設定
        String keyword = intent.getStringExtra(KEYWORD);
        // The clear button is shown by hand here because setText runs before the TextWatcher below
        // is attached and so does not trigger its visibility toggle; the cursor is moved to the
        // end of the preset word.
        if (!TextUtils.isEmpty(keyword)) {
            searchEditText.setText(keyword);
            searchEditText.setSelection(keyword.length());
            searchClear.setVisibility(View.VISIBLE);
        }

        ItemSearchAutoComplete autoComplete = new ItemSearchAutoComplete(
                ItemSearchKeywordActivity.this);
        AutoCompleteAdapter<String> adapter = new AutoCompleteAdapter<>(
                ItemSearchKeywordActivity.this, autoComplete);
        searchEditText.setAdapter(adapter);
        searchEditText.setOnEditorActionListener(this);
        // Keeps the clear button visible only while the field holds text; for example, tapping
        // clear sets the text to "", length drops to 0 and the button hides.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Suggestion taps skip the trim check in checkSearchWordLength and pass the adapter's
        // string straight to selectedKeyword.
        searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = (String) parent.getItemAtPosition(position);
                selectedKeyword(keyword);
            }
        });

        // The helper must exist before initSearchHistory runs, since that method reads from it and
        // its delete button writes through it.
        helper = new SearchHistoryHelper(getApplicationContext(),
                KeywordSearchType.ITEM_SEARCH, HISTORY_MAX_COUNT);
        initSearchHistory();

        // 少し遅らせてキーボードを表示
        handler.postDelayed(showKeyboardRunnable, DELAYED_SHOW_KEYBOARD_TIME);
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
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden whenever the screen is paused, including when it moves on to the
        // result screen.
        Util.hideSoftwareKeyboard(getApplicationContext(), searchEditText);
        super.onPause();
    }

    @OnClick(R.id.search_clear)
    public void onClickSearchClear() {
        searchEditText.setText("");
    }

    /**
     * Removing the pending runnable stops the keyboard from popping up if the screen closes within
     * the delay; overridePendingTransition(0, 0) comes after super.finish() so it replaces the
     * closing animation with none.
     */
    @Override
    public void finish() {
        handler.removeCallbacks(showKeyboardRunnable);
        super.finish();
        if (invalidFinishAnimation) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(showKeyboardRunnable);
        super.onDestroy();
    }

    /**
     * A submit arrives in one of two ways: a key event (such as Enter), where only ACTION_DOWN
     * submits and the matching ACTION_UP returns false, or an IME action with no event, where only
     * IME_ACTION_DONE submits; any other action returns false so default handling runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                checkSearchWordLength();
                return true;
            } else {
                return false;
            }
        }
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            checkSearchWordLength();
            return true;
        }
        return false;
    }

    /**
     * Adds one cell per saved keyword in the order getHistoryList returns them, then a single
     * delete cell at the end; with no history nothing is added, not even the delete cell. Deleting
     * clears both the cells and the stored history, and the list is only rebuilt on the next
     * onCreate.
     */
    public void initSearchHistory() {
        List<String> historyList = helper.getHistoryList();
        if (!historyList.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(this);

            // The loop variable is final so each cell's click listener captures its own keyword.
            for (final String keyword : historyList) {
                FrameLayout historyCell = (FrameLayout)
                        inflater.inflate(R.layout.search_history_cell, null);
                ((AppCompatTextView) historyCell.findViewById(R.id.keyword_text)).setText(keyword);
                historyCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedKeyword(keyword);
                    }
                });
                historyContainer.addView(historyCell);
            }

            FrameLayout deleteCell = (FrameLayout)
                    inflater.inflate(R.layout.search_history_delete_cell, null);
            deleteCell.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyContainer.removeAllViews();
                    helper.deleteAllHistories();
                }
            });

            historyContainer.addView(deleteCell);
        }
    }

    /**
     * Trims surrounding whitespace before submitting; an empty or blank entry such as "   " trims
     * to length 0, so nothing happens and the screen stays open.
     */
    private void checkSearchWordLength() {
        SpannableStringBuilder sb = (SpannableStringBuilder) searchEditText.getText();
        String searchWord = sb.toString().trim();
        if (searchWord.length() > 0) {
            selectedKeyword(searchWord);
        }
    }

    /**
     * Every path records the keyword in history first, so a history or suggestion tap also moves
     * into the stored list.
     */
    private void selectedKeyword(String keyword) {
        helper.addKeyword(keyword);

        if (fromSearchTop) {
            // 商品検索画面へ遷移
            intentToItemSearchResult(keyword);
        } else {
            // 検索キーワード設定し、この画面を閉じる
            finishWithSetResult(keyword);
        }
    }

    /**
     * Builds the query from the first category's search options plus the keyword, and passes the
     * whole category list and the premium flag to the result screen.
     */
    private void intentToItemSearchResult(String keyword) {
        ItemCategory itemCategory = (ItemCategory) itemCategoryList.get(0);

        ItemSearchQuery itemSearchQuery = ItemSearchQuery.Builder()
                .initSearchOptions(itemCategory.searchOptions)
                .setKeyword(keyword);

        ItemSearchResultActivity.ItemSearchParameterSet parameter
                = new ItemSearchResultActivity.ItemSearchParameterSet(itemCategoryList,
                itemSearchQuery,
                isPremium);
        Intent intent = ItemSearchResultActivity.createIntent(this, parameter);

        startActivity(intent);
        invalidFinishAnimation = false; // 検索結果画面へ遷移する場合は終了アニメーションを無効化しない
        // finish runs after startActivity, so this screen leaves the back stack and Back from the
        // results skips it.
        finish();
    }

    /**
     * The caller gets RESULT_OK with KEYWORD; IMMEDIATE is put only when it was true on launch, so
     * otherwise the extra is absent rather than false.
     */
    private void finishWithSetResult(String keyword) {
        Intent data = new Intent();
        data.putExtra(KEYWORD, keyword);
        if (immediate) {
            data.putExtra(IMMEDIATE, true);
        }

        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
