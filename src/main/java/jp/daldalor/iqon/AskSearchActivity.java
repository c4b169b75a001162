/*
 * Shows a keyword search screen for asks: an edit field, a clear button that is visible only while
 * the field has text, and a list of past keywords read through SearchHistoryHelper. Submitting
 * from the keyboard and tapping a history cell both go through intentToAskSearchResult. That
 * method opens AskSearchResultListActivity with the keyword, records the keyword in history and
 * closes this screen without the fade. The keyboard is shown after a short delay through a static
 * Handler, so the pending runnable is removed in finish and onDestroy.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import jp.daldalor.iqon.enums.KeywordSearchType;
import jp.daldalor.iqon.libs.SearchHistoryHelper;
import jp.daldalor.iqon.libs.Util;

public class AskSearchActivity extends AppCompatActivity implements TextView.OnEditorActionListener {

    /**
     * Delay in milliseconds passed to postDelayed before the keyboard is shown.
     */
    private static final int DELAYED_SHOW_KEYBOARD_TIME = 200;
    /**
     * Intent extra key; when it is true, finish skips the fade transition.
     */
    public static final String INVALID_ANIMATION = "invalidFinishAnimation";

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.search_edit_text) AppCompatEditText searchEditText;
    @BindView(R.id.search_clear) ImageView searchClear;
    @BindView(R.id.history_container) LinearLayout historyContainer;
    @BindView(R.id.toolbar_shadow) View toolbarShadow;

    /**
     * Starts from the intent extra and is forced to true by intentToAskSearchResult, so moving on
     * to results closes this screen without the fade.
     */
    private boolean invalidFinishAnimation = false;
    /**
     * Static, so it outlives any single activity instance; that is why the keyboard runnable is
     * removed again in finish and onDestroy.
     */
    private static Handler handler = new Handler();
    /**
     * Posted once from onCreate; it needs searchEditText to still be bound when it runs.
     */
    private final Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            Util.showSoftwareKeyboard(getApplicationContext(), searchEditText);
        }
    };
    /**
     * Created in initSearchHistory, which onCreate calls before any cell or editor action can
     * reach addKeyword.
     */
    private SearchHistoryHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_search);

        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 既存のシャドウを削除する
            toolbarShadow.setVisibility(View.GONE);
        }

        // Intent からの値取得
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to false when the extra is absent, so closing fades unless the caller asks
            // otherwise.
            invalidFinishAnimation = intent.getBooleanExtra(INVALID_ANIMATION, false);
        }

        // ActionBar セットアップ
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 何もしない
            }

            // Runs on every edit, including setText(""), so the clear button always follows the
            // current text length.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // リセットボタンの表示非表示
                if (charSequence.length() > 0) {
                    // 表示する
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    // 非表示にする
                    searchClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 何もしない
            }
        });

        // まず履歴を設定する
        initSearchHistory();

        // ソフトウエアキーボードを出す
        handler.postDelayed(showKeyboardRunnable, DELAYED_SHOW_KEYBOARD_TIME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, unknown ids included.
        return true;
    }

    @Override
    protected void onPause() {
        // ソフトキーボードを閉じる
        Util.hideSoftwareKeyboard(getApplicationContext(), searchEditText);

        super.onPause();
    }

    @Override
    public void finish() {
        // Cancels the delayed keyboard if the screen closes within the 200 ms window.
        handler.removeCallbacks(showKeyboardRunnable);
        super.finish();
        // Called after super.finish so the fade replaces the closing transition; skipped when the
        // caller or a results jump asked for no animation.
        if (!invalidFinishAnimation) {
            // 終了時にアニメーション効果をつける
            overridePendingTransition(R.anim.ask_search_fade_in, R.anim.ask_search_fade_out);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(showKeyboardRunnable);
        super.onDestroy();
    }

    @OnClick(R.id.search_clear)
    public void onClickSearchClear() {
        // Setting empty text fires onTextChanged with length 0, which hides the clear button.
        searchEditText.setText("");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A key event searches only on ACTION_DOWN, so Enter (down then up) runs one search and
        // the up returns false. A null event comes from an IME action, and only IME_ACTION_DONE
        // searches.
        if (event != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 結果ページへ飛ばす
                checkSearchWordLength();
                return true;
            }
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            checkSearchWordLength();
            return true;
        }
        return false;
    }

    /**
     * Adds one cell per stored keyword, in the order getHistoryList returns. Cells are inflated
     * with a null parent, so addView gives them the container's default layout params.
     */
    public void initSearchHistory(){
        LayoutInflater inflater = LayoutInflater.from(this);

        helper = new SearchHistoryHelper(getApplicationContext(), KeywordSearchType.ASK_SEARCH);

        List<String> historyList = helper.getHistoryList();
        for(final String keyword : historyList){
            FrameLayout historyCell = (FrameLayout)inflater.inflate(R.layout.search_history_cell, null);

            ((AppCompatTextView)historyCell.findViewById(R.id.keyword_text)).setText(keyword);

            historyCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener keeps its own keyword, and a tapped entry goes through the
                    // same path as typed input, so it is added to history again.
                    intentToAskSearchResult(keyword);
                }
            });
            historyContainer.addView(historyCell);
        }
    }

    /**
     * Trims before checking, so blank input such as "  " becomes "" and does nothing.
     */
    private void checkSearchWordLength(){
        SpannableStringBuilder sb = (SpannableStringBuilder)searchEditText.getText();
        String searchWord = sb.toString().trim();
        if(searchWord.length() > 0){
            // 結果ページへの遷移
            intentToAskSearchResult(searchWord);
        }
    }

    /**
     * Starts the results screen first, then records the keyword, then finishes with the fade
     * disabled.
     */
    private void intentToAskSearchResult(String keyword){
        // AskSearchResultList へ飛ばす
        Intent intent = new Intent(this, AskSearchResultListActivity.class);
        intent.putExtra("EXTRA_KEYWORD", keyword);
        startActivity(intent);

        helper.addKeyword(keyword);

        // Must be set before finish, which reads it to decide on the fade.
        invalidFinishAnimation = true;
        this.finish();
    }

}
