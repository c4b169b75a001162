/*
 * Brand search screen with two pager tabs: all brands at position 0 and liked brands at position
 * 1. No text is typed here. Tapping the form mask opens SearchKeywordActivity, and
 * onActivityResult writes the keyword it returns into the form, then posts a BrandSearchEvent to
 * the RxBus after a short delay. The clear button empties the form and sends an event with no
 * keyword at once. Page views and tab switches are logged with the user id from the UserSession
 * made in onCreate.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.daldalor.iqon.adapters.SlidingTabsAdapter;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.KeywordSearchType;
import jp.daldalor.iqon.events.BrandSearchEvent;
import jp.daldalor.iqon.fragments.BrandSearchAllFragment;
import jp.daldalor.iqon.fragments.BrandSearchLikeFragment;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.SlidingTabLayout;

public class BrandSearchActivity extends AppCompatActivity {

  /**
   * One search type supplies the form hint, the intent for the keyword screen and the request code
   * checked in onActivityResult, so all three stay consistent.
   */
  private static final KeywordSearchType KEYWORD_SEARCH_TYPE = KeywordSearchType.BRAND_SEARCH;
  /**
   * Static, so every instance of this activity posts through the same handler.
   */
  private static Handler handler = new Handler();
  /**
   * Delay in milliseconds between receiving a keyword and sending its search event.
   */
  private static final int RESULT_DELAY_TIME = 100;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.search_form_layout)
  RelativeLayout searchFormLayout;

  @BindView(R.id.search_form)
  AppCompatEditText searchForm;

  @BindView(R.id.search_clear_image)
  AppCompatImageView keywordClearButton;

  @BindView(R.id.sliding_tabs)
  SlidingTabLayout slidingTabLayout;

  @BindView(R.id.viewpager)
  ViewPager viewPager;

  @BindView(R.id.loading)
  RelativeLayout loading;

  private SlidingTabsAdapter slidingTabsAdapter;
  private UserSession userSession;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sliding_tabs_brand_search_fragment);
    ButterKnife.bind(this);
    // Built from the application context, so the session object does not hold a reference to this
    // activity.
    userSession = new UserSession(getApplicationContext());

    Logger.publishPv("/brand/search/", userSession.getUserId());

    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.menu_brand);
    }
    searchForm.setHint(KEYWORD_SEARCH_TYPE.getHintResId());
    // Keeps the keyboard hidden when the screen opens, because keyword entry happens in
    // SearchKeywordActivity.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    slidingTabsAdapter = new SlidingTabsAdapter(getSupportFragmentManager(), this);
    // Tabs are added in order, so position 0 is the all tab and position 1 the like tab, which
    // onPageSelected's switch depends on. The last argument is the event name that getTabEvent
    // returns for logging.
    slidingTabsAdapter.add(BrandSearchAllFragment.class, null, getString(R.string.all), "/brand/search/tab/all/");
    slidingTabsAdapter.add(BrandSearchLikeFragment.class, null, getString(R.string.like), "/brand/search/tab/like/");

    slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        String eventName = slidingTabsAdapter.getTabEvent(position);
        Logger.publishEvent(eventName, userSession.getUserId());

        // The search form is shown only on the all tab and hidden on the like tab. Any other
        // position leaves its visibility unchanged.
        switch (position) {
          case 0:
            searchFormLayout.setVisibility(View.VISIBLE);
            searchForm.requestFocus();
            break;
          case 1:
            searchFormLayout.setVisibility(View.GONE);
            break;
          default:
            break;
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    viewPager.setAdapter(slidingTabsAdapter);
    slidingTabLayout.setViewPager(viewPager);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result carrying this screen's request code is handled. The returned intent
    // must hold a non-null keyword extra, since its length is read directly.
    if (resultCode == RESULT_OK) {
      String keyword;
      if (requestCode == KEYWORD_SEARCH_TYPE.getRequestCode()) {
        keyword = data.getStringExtra("keyword");
        searchForm.setText(keyword);
        // Puts the cursor after the last character; for "denim" that is position 5.
        searchForm.setSelection(keyword.length());
        changeKeywordClearButtonStatus(keyword);
        // The event goes out 100 ms later with the keyword captured now, with success set so
        // receivers treat it as a completed search.
        handler.postDelayed(() -> {
          BrandSearchEvent brandSearchEvent = new BrandSearchEvent();
          brandSearchEvent.setKeyword(keyword);
          brandSearchEvent.setSuccess(true);
          RxBusProvider.getInstance().send(brandSearchEvent);
        }, RESULT_DELAY_TIME);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    userSession = null;
    Util.cleanupViewFromActivity(this);
    System.gc();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (toolbar != null) {
      Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }

    // After a configuration change the search form layout is reset to fill its parent's height.
    searchFormLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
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
    // Returns true for every item, so no menu selection is passed on to other handlers.
    return true;
  }

  @OnClick(R.id.form_mask)
  public void onClickEditTextMask() {
    // The result comes back through onActivityResult under the search type's request code. Passing
    // 0, 0 to overridePendingTransition removes the switch animation.
    startActivityForResult(SearchKeywordActivity.createIntent(
        this, KEYWORD_SEARCH_TYPE),
        KEYWORD_SEARCH_TYPE.getRequestCode());
    overridePendingTransition(0, 0);
  }

  @OnClick(R.id.search_clear_image)
  public void onClickSearchClearButton() {
    // Unlike the result path, this event carries no keyword and is sent at once rather than
    // delayed.
    searchForm.setText(null);
    searchForm.clearFocus();
    changeKeywordClearButtonStatus(null);
    BrandSearchEvent brandSearchEvent = new BrandSearchEvent();
    brandSearchEvent.setSuccess(true);
    RxBusProvider.getInstance().send(brandSearchEvent);
  }

  private void changeKeywordClearButtonStatus(@Nullable String keyword) {
    // isEmpty treats null, passed by the clear button, and "" alike: both hide the clear button.
    if (TextUtils.isEmpty(keyword)) {
      keywordClearButton.setVisibility(View.GONE);
    } else {
      keywordClearButton.setVisibility(View.VISIBLE);
    }
  }
}
