/*
 * Shows a paged walkthrough with one page per WalkthroughEnum constant and closes when the user
 * skips or moves forward past the last page. onCreate binds views, logs a page view for page 1 and
 * installs the inner adapter, which inflates each page's layout, text and animation. Page changes
 * arrive at onPageSelected, which updates exitStateFlag and the shared attrs map that every logged
 * event carries. The next button and taps on a page both go through onClickNext, so each either
 * pages forward or finishes depending on exitStateFlag. Back presses are ignored.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.WalkthroughEnum;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.LpAnimationView;
import jp.daldalor.iqon.ui.UIViewPagerCircleIndicator;

public class WalkthroughActivity extends AppCompatActivity
    implements ViewPager.OnPageChangeListener {
  @BindView(R.id.view_pager) ViewPager viewPager;
  @BindView(R.id.indicator) UIViewPagerCircleIndicator mIndicator;

  private UserSession userSession;
  /**
   * Shared event attributes; its "page" value is the one-based number of the last selected page
   * and goes with every event this activity logs.
   */
  private HashMap<String, String> attrs;
  private WalkthroughPagerAdapter adapter;
  private LayoutInflater inflater;
  /**
   * Set while the last page is selected. While it is set, next finishes the activity instead of
   * paging.
   */
  private boolean exitStateFlag = false;

  @OnClick(R.id.walkthrough_skip)
  public void onClickSkip(View view) {
    startTutorial();

    publishEvent("/tap/walkthrough/skip/");
  }

  @OnClick(R.id.walkthrough_next)
  public void onClickNext(View view) {
    publishEvent("/tap/walkthrough/next/");

    if (exitStateFlag) {
      startTutorial();
    } else {
      goNextPage();
    }
  }

  /**
   * Logs the end event and closes the activity; nothing else is started here.
   */
  private void startTutorial() {
    publishEvent("/tap/walkthrough/end/");
    finish();
  }

  private void publishEvent(String eventName) {
    Logger.publishEvent(eventName, userSession.getUserId(), attrs);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.walkthrough);
    ButterKnife.bind(this);

    userSession = new UserSession(getApplicationContext());

    // Preset to page 1 so the first page view is logged with a page number before any selection
    // has happened.
    attrs = new HashMap<>();
    attrs.put("page", "1");
    Logger.publishPv("walkthrough", userSession.getUserId(), attrs);

    // Used by the adapter's instantiateItem, so it has to be set before the pager creates any
    // page.
    inflater = LayoutInflater.from(this);

    adapter = new WalkthroughPagerAdapter(this);
    viewPager.setAdapter(adapter);
    viewPager.setClipChildren(false);
    // Keeping as many offscreen pages as there are pages keeps each page alive, so layouts and
    // animations are not rebuilt while swiping back and forth.
    viewPager.setOffscreenPageLimit(adapter.getCount());
    // The change listener is registered with the indicator rather than directly on the pager.
    mIndicator.setOnPageChangeListener(this);
    mIndicator.setViewPager(viewPager);
  }

  @Override public void onPageScrolled(int i, float v, int i1) {

  }

  @Override public void onPageScrollStateChanged(int i) {

  }

  @Override public void onPageSelected(int i) {
    // With three constants, selecting index 2 sets the flag; swiping back to index 1 clears it
    // again, so next pages forward once more.
    exitStateFlag = (i == adapter.getCount() - 1);

    // Converts the zero-based index to the one-based number used in the logs, e.g. index 0 becomes
    // "1".
    attrs.put("page", String.valueOf(i + 1));
    publishEvent("/selected/walkthrough/page/");
  }

  private void goNextPage() {
    // Any exception from paging is printed and swallowed, so a failed page change leaves the
    // activity open on its current page.
    try {
      int currentIndex = viewPager.getCurrentItem();
      viewPager.setCurrentItem((currentIndex + 1), true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Left empty so the back key does nothing; only skip or next on the last page closes the
   * walkthrough.
   */
  @Override public void onBackPressed() {}

  public class WalkthroughPagerAdapter extends PagerAdapter {
    private Context context;

    public WalkthroughPagerAdapter(Context context) {
      this.context = context;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes the same layout view that instantiateItem added and returned for this position.
      container.removeView((View) object);
    }

    @Override public int getCount() {
      // The page count and page order follow the declaration order of the enum constants.
      return WalkthroughEnum.values().length;
    }

    @Override public Object instantiateItem(ViewGroup container, final int position) {
      final WalkthroughEnum walkthroughEnum = WalkthroughEnum.values()[position];

      final ViewGroup layout =
          (ViewGroup) inflater.inflate(walkthroughEnum.getLayoutId(), container, false);

      container.addView(layout);

      AppCompatTextView title = (AppCompatTextView) layout.findViewById(R.id.title);
      AppCompatTextView line1 = (AppCompatTextView) layout.findViewById(R.id.line_1);
      AppCompatTextView line2 = (AppCompatTextView) layout.findViewById(R.id.line_2);

      // The page background is sized from the walkthrough_1 drawable on every page; if the
      // drawable is missing, the layout's own sizing is kept.
      Drawable d = ContextCompat.getDrawable(context, R.drawable.walkthrough_1);
      if (null != d) {
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;

        float scaleX = (float) displayWidth / d.getIntrinsicWidth();
        float scaleY = (float) displayHeight / d.getIntrinsicHeight();

        float scale;
        // Near-equal ratios cover the screen, otherwise fit it: on a 1080x1920 screen a 540x1000
        // drawable gives 2.0 and 1.92, so max 2.0 yields 1080x2000; a 540x800 drawable gives 2.0
        // and 2.4, so min 2.0 yields 1080x1600.
        if (Math.abs(scaleX - scaleY) < 0.1) {
          scale = Math.max(scaleX, scaleY);
        } else {
          scale = Math.min(scaleX, scaleY);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            (int) (d.getIntrinsicWidth() * scale), (int) (d.getIntrinsicHeight() * scale));
        // Anchors the scaled background to the bottom centre, so any overflow from the cover case
        // is cut off at the top.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView backgroundImage = (ImageView) layout.findViewById(R.id.background_image);
        backgroundImage.setLayoutParams(layoutParams);
      }

      title.setText(walkthroughEnum.getTitle());
      line1.setText(walkthroughEnum.getLine1());
      line2.setText(walkthroughEnum.getLine2());

      final LpAnimationView lpAnimationView =
          (LpAnimationView) layout.findViewById(R.id.walk_through_animation);
      // Each page's animation frames come from its enum constant and start as soon as the page is
      // created.
      lpAnimationView.setImageResId(walkthroughEnum.getResourceIds());
      lpAnimationView.build();
      lpAnimationView.start();

      // ガイドのタップイベントを追加
      layout.setOnClickListener(new View.OnClickListener() {
        // A tap anywhere on the page acts like the next button, including finishing on the last
        // page.
        @Override public void onClick(View view) {
          onClickNext(view);
        }
      });

      return layout;
    }

    @Override public boolean isViewFromObject(View view, Object o) {
      // instantiateItem returns the page's layout itself as the key, so identity comparison is
      // enough.
      return view == o;
    }
  }
}
