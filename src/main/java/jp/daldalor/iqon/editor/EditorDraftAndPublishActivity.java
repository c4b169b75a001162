/*
 * Shows the user's sets in two swipeable tabs, drafts first and published second, each an
 * EditSetListFragment told its type through a "TYPE" argument. onCreate binds the views, sets up
 * the toolbar, shows a toast when the caller marked a landscape start, and logs a page view. It
 * then builds the tab adapter, with an event name for each tab that is logged when that tab is
 * selected, and links the pager and the tab strip. onResume asks the adapter to refresh each time
 * the screen comes back to the front.
 */
package jp.daldalor.iqon.editor;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.SlidingTabsAdapter;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.EditSetListType;
import jp.daldalor.iqon.fragments.EditSetListFragment;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.SlidingTabLayout;

public class EditorDraftAndPublishActivity extends AppCompatActivity {

  @SuppressWarnings("WeakerAccess")
  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @SuppressWarnings("WeakerAccess")
  @BindView(R.id.sliding_tabs)
  SlidingTabLayout slidingTabLayout;

  @SuppressWarnings("WeakerAccess")
  @BindView(R.id.viewpager)
  ViewPager viewPager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sliding_tabs_basic_fragment);
    // Binding has to follow setContentView, since the fields are looked up in the inflated layout,
    // and the toolbar is used right after.
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.editor_top_draft_and_publish);
      actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
    }

    // 横画面からの遷移の場合はアラートを表示する
    boolean isLandscape = getIntent().getBooleanExtra("IS_LANDSCAPE", false);
    // The extra defaults to false, so a caller that does not set it gets no toast.
    if (isLandscape) {
      Toast.makeText(this, R.string.landscape_alert, Toast.LENGTH_SHORT).show();
    }

    final UserSession userSession = new UserSession(getApplicationContext());
    Logger.publishPv("/editor_draft_and_publish/", userSession.getUserId());

    final SlidingTabsAdapter adapter = new SlidingTabsAdapter(getSupportFragmentManager(), this);
    // Tabs are indexed in the order they are added: position 0 is drafts and 1 is published.
    // Selecting position 1 logs "/editor/template/list/new".
    adapter.add(EditSetListFragment.class, getArgs(EditSetListType.DRAFT), getString(R.string.editor_sets_list_draft), "/editor/template/list/trend");
    adapter.add(EditSetListFragment.class, getArgs(EditSetListType.PUBLISH), getString(R.string.editor_draft_and_publish_published), "/editor/template/list/new");

    slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      @Override
      public void onPageSelected(int position) {
        // Any exception from looking up or logging the event is printed and dropped, so a failed
        // log does not break tab switching.
        try {
          String eventName = adapter.getTabEvent(position);
          Logger.publishEvent(eventName, userSession.getUserId());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {}
    });

    // The adapter is set on the pager before the tab strip is linked, so the strip can read the
    // tab titles from it.
    viewPager.setAdapter(adapter);
    slidingTabLayout.setViewPager(viewPager);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // getAdapter is not null here, because onCreate always sets the adapter before the first
    // onResume.
    viewPager.getAdapter().notifyDataSetChanged();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Up is handled the same way as the back button rather than by navigating to a parent
      // screen.
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  // 対象のset編集タイプを渡してあげる
  private Bundle getArgs(EditSetListType type) {
    // The list type travels as a Serializable under the key "TYPE", one bundle per tab.
    Bundle bundle = new Bundle();
    bundle.putSerializable("TYPE", type);
    return bundle;
  }

}
