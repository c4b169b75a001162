/*
 * Lets the user type a search keyword or pick one from stored history, then records it and returns
 * it to the caller as an activity result under EXTRA_KEYWORD. Callers build the launch intent with
 * createIntent; its search type sets the form hint and chooses the history store. onCreate binds
 * the views, wires the text watcher and editor listener, fills the history list and schedules the
 * keyboard to open after a short delay. finish and onDestroy cancel that pending keyboard show.
 * Typed submissions and history taps both end in selectedKeyword, which saves the keyword, sets
 * RESULT_OK and finishes.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import jp.daldalor.iqon.enums.KeywordSearchType;
import jp.daldalor.iqon.libs.SearchHistoryHelper;
import jp.daldalor.iqon.libs.Util;

public class SearchKeywordActivity extends AppCompatActivity implements TextView.OnEditorActionListener {

    @BindView(R.id.history_container)
    LinearLayout historyContainer;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.search_clear_image)
    AppCompatImageView searchClearImage;
    @BindView(R.id.search_form)
    AppCompatEditText searchForm;
    @BindView(R.id.toolbar_shadow)
    View toolbarShadow;

    /**
     * Public key under which selectedKeyword puts the chosen keyword in the result intent, so
     * callers read the result with this constant.
     */
    public static final String EXTRA_KEYWORD = "keyword";
    private static final String EXTRA_KEYWORD_SEARCH_TYPE = "keyword_search_type";
    /**
     * Delay in milliseconds between onCreate and the posted keyboard show.
     */
    private static final int DELAYED_SHOW_KEYBOARD_TIME = 200;
    private SearchHistoryHelper helper;
    /**
     * Passed to SearchHistoryHelper as its third constructor argument along with the search type.
     */
    private static final int HISTORY_MAX_COUNT = 10;
    /**
     * Static, so every instance of this activity posts to the same Handler. The runnable below
     * captures this activity, which is why finish and onDestroy remove it.
     */
    private static Handler handler = new Handler();
    /**
     * Kept as one field per activity so that removeCallbacks in finish and onDestroy matches the
     * exact runnable posted in onCreate.
     */
    private final Runnable showKeyboardRunnable = () -> Util.showSoftwareKeyboard(getApplicationContext(), searchForm);

    /**
     * onCreate reads this extra back and calls getHintResId on it, so the activity relies on being
     * launched through this method or with the same extra.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull KeywordSearchType searchType) {
        Intent intent = new Intent(context, SearchKeywordActivity.class);
        intent.putExtra(EXTRA_KEYWORD_SEARCH_TYPE, searchType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_search_keyword);
        ButterKnife.bind(this);

        KeywordSearchType searchType = (KeywordSearchType) getIntent().getSerializableExtra(EXTRA_KEYWORD_SEARCH_TYPE);

        // On API 21 and above the separate shadow view is hidden. Below that it stays as laid out.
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

        searchForm.setHint(searchType.getHintResId());
        searchForm.setOnEditorActionListener(this);
        searchForm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field holds text. Typing "a" shows it,
                // and onClickSearchClear sets an empty string, which comes back here with length 0
                // and hides it.
                if (s.length() > 0) {
                    searchClearImage.setVisibility(View.VISIBLE);
                } else {
                    searchClearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The helper must exist before initSearchHistory runs, because that method reads the
        // stored list through it.
        helper = new SearchHistoryHelper(getApplicationContext(), searchType, HISTORY_MAX_COUNT);

        initSearchHistory();

        // The keyboard opens 200 ms after creation instead of immediately.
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
            // The up arrow closes the screen without a result. The method returns true for every
            // item, so every selection is reported as handled.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity loses focus.
        Util.hideSoftwareKeyboard(getApplicationContext(), searchForm);
        super.onPause();
    }

    @Override
    public void finish() {
        // Cancels a keyboard show that has not fired yet, so the delayed runnable cannot run once
        // the screen is closing. The zero transition after super.finish turns off the exit
        // animation.
        handler.removeCallbacks(showKeyboardRunnable);
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(showKeyboardRunnable);
        super.onDestroy();
    }

    @OnClick(R.id.form_mask)
    public void onClickFormMask() {
        // Tapping the mask over the form brings the keyboard back, for example after onPause hid
        // it.
        Util.showSoftwareKeyboard(getApplicationContext(), searchForm);
    }

    // Submits on a hardware key press or on the IME "done" action.
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;

        // With a key event, only ACTION_DOWN submits, so the matching ACTION_UP does not trigger a
        // second search. Without an event, only IME_ACTION_DONE submits. Returning true consumes
        // the action.
        if (event != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                checkSearchWordLength();
                result = true;
            }
        } else {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkSearchWordLength();
                result = true;
            }
        }
        return result;
    }

    @OnClick(R.id.search_clear_image)
    public void onClickSearchClear() {
        searchForm.setText("");
    }

    /**
     * Adds one tappable cell per stored keyword, in the order the helper returns them, and then a
     * single delete cell at the end. When the history is empty nothing is added, not even the
     * delete cell.
     */
    private void initSearchHistory() {
        List<String> histories = helper.getHistoryList();
        if (!histories.isEmpty()) {

            LayoutInflater inflater = LayoutInflater.from(this);

            for (final String keyword : histories) {
                FrameLayout frameLayout = (FrameLayout) inflater
                        .inflate(R.layout.search_history_cell, null);

                AppCompatTextView keywordText = (AppCompatTextView) frameLayout
                        .findViewById(R.id.keyword_text);
                keywordText.setText(keyword);

                // Tapping a history cell submits that keyword exactly as if it had been typed.
                frameLayout.setOnClickListener(view -> selectedKeyword(keyword));

                historyContainer.addView(frameLayout);
            }

            FrameLayout deleteLayout = (FrameLayout) inflater.inflate(R.layout.search_history_delete_cell, null);
            View deleteView = deleteLayout.findViewById(R.id.delete_button);
            // Removes every cell, the delete cell included, and clears the stored history. The
            // list stays empty until the screen is opened again.
            deleteView.setOnClickListener(view -> {
                historyContainer.removeAllViews();
                helper.deleteAllHistories();
            });
            historyContainer.addView(deleteLayout);
        }
    }

    private void checkSearchWordLength() {
        // Trims the input before checking it. "  shoes " submits "shoes", and input made only of
        // spaces submits nothing and leaves the screen open.
        String searchWord = searchForm.getText().toString().trim();
        if (searchWord.length() > 0) {
            selectedKeyword(searchWord);
        }
    }

    private void selectedKeyword(String keyword) {
        // The keyword is saved to history before the result is set, so the next visit lists it.
        helper.addKeyword(keyword);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_KEYWORD, keyword);
        setResult(RESULT_OK, intent);
        finish();
    }
}
