/*
 * Ties a looping pager of home-tab fragments to a scrolling tab strip and its indicator. After
 * inflation binds the strip and indicator, the owner calls setViewPager and setCenterPositionIndex
 * and then init. init builds a LoopTabPagerAdapter from every HomeTab value and forwards each
 * pager callback to the strip. A tab click enters through scrollViewPager, which starts a Scroller
 * that computeScroll drives frame by frame until the pager lands on the clicked page. The fragment
 * on the current page is told about selection and activity resume when it implements
 * OnHomeTabListener.
 */
package jp.daldalor.iqon.ui.looptab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.ui.loopviewpager.LoopViewPager;

public class LoopTabLayoutView extends RelativeLayout {

    @BindView(R.id.tab_indicator) TabIndicatorView tabIndicator;
    @BindView(R.id.tabs) LoopTabView tabs;

    private LoopViewPager viewPager;
    /**
     * Index of the page the adapter flags for initial load; init reads it and passes it to both
     * the adapter and the tab strip, so it has to be set before init.
     */
    private int centerPositionIndex = 0;
    /**
     * Scroller built with the shared ease-out interpolator; it only produces coordinates, which
     * computeScroll applies to the pager after a tab click.
     */
    private Scroller pagerScrollerForTabClick;
    /**
     * Page that the pager settles on, without animation, once the tab-click scroll is cut off in
     * computeScroll.
     */
    private int viewPagerClickPosition;

    public LoopTabLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pagerScrollerForTabClick = new Scroller(getContext(), TabAnimationHelper.interpolator);
    }

    public LoopTabLayoutView(Context context) {
        this(context, null);
    }

    public LoopTabLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setViewPager(@NonNull LoopViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setCenterPositionIndex(int centerPositionIndex) {
        this.centerPositionIndex = centerPositionIndex;
    }

    public void init() {
        // The context is cast to FragmentActivity, so this view must be hosted by one. Each
        // HomeTab is added under its ordinal, giving keys 0 to n-1, which the tab adapter's modulo
        // lookup relies on.
        LoopTabPagerAdapter pagerAdapter = new LoopTabPagerAdapter(((FragmentActivity)getContext()).getSupportFragmentManager(), getContext(), centerPositionIndex);
        for (HomeTab tab : HomeTab.values()) {
            pagerAdapter.add(tab.ordinal(), tab.getFragment(), getContext().getString(tab.getTabNameId()));
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setBoundaryCaching(true);
        // The offscreen limit equals the page count, so every tab's fragment is kept instead of
        // being torn down when the user moves away from it.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        // The strip gets the same name map and center index as the adapter, so tab and page
        // positions line up; all its setters run before tabs.init().
        tabs.setTabNameList(pagerAdapter.getTabNameList());
        tabs.setTabLayoutView(this);
        tabs.setTabIndicatorView(tabIndicator);
        tabs.setCenterPositionIndex(centerPositionIndex);
        tabs.init();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                tabs.onPageSelected(position);

                // タブに対応するfragmentがOnHomeTabListenerを実装していたらonPageSelected()イベント発火
                LoopTabPagerAdapter adapter = (LoopTabPagerAdapter) LoopTabLayoutView.this.viewPager.getAdapter();
                // instantiateItem, reached through findFragmentByPosition, returns the fragment
                // the fragment manager already holds for that item, so the listener reaches the
                // live page.
                Fragment fr = adapter.findFragmentByPosition(LoopTabLayoutView.this.viewPager, position);
                if (fr instanceof OnHomeTabListener) {
                    ((OnHomeTabListener)fr).onPageSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabs.onPageScrollStateChanged(state);
            }
        });
    }

    public void onResumeFromActivity() {
        // With no child views, no page fragment is attached yet, so there is nothing to notify.
        if (viewPager.getChildCount() != 0) {
            LoopTabPagerAdapter adapter = (LoopTabPagerAdapter) viewPager.getAdapter();
            Fragment fr = adapter.findFragmentByPosition(viewPager, viewPager.getCurrentItem());
            if (fr instanceof OnHomeTabListener) {
                ((OnHomeTabListener)fr).onResumeFromActivity();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    //-----------------------------------------------------------------------
    // タブクリック時のスクロール
    public void scrollViewPager(int tabPosition, int tabScrollStartX, int tabScrollStartY, int tabScrollEndX, int tabScrollEndY, int tabScrollDuration) {
        // Auto scrolling of the strip stays off while the click animation runs and is turned back
        // on in computeScroll when it ends.
        tabs.disableTabAutoScroll();
        viewPagerClickPosition = tabPosition;
        // Posting an invalidation is what makes computeScroll run on the next frame and apply the
        // scroller's position.
        pagerScrollerForTabClick.startScroll(tabScrollStartX, tabScrollStartY, tabScrollEndX, tabScrollEndY, tabScrollDuration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void scrollViewPager(int position, boolean smoothScroll) {
        viewPager.setCurrentItem(position, smoothScroll);
    }

    @Override
    public void computeScroll() {
        if (!pagerScrollerForTabClick.isFinished() && pagerScrollerForTabClick.computeScrollOffset()) {
            viewPager.scrollTo(pagerScrollerForTabClick.getCurrX(), 0);
            // The scroll is cut off after PAGER_SCROLLER_DURATION (300 ms), whatever duration was
            // passed in. The pager then jumps to the clicked page without animation, and the strip
            // is told the pager is idle.
            if (pagerScrollerForTabClick.timePassed() >= TabAnimationHelper.PAGER_SCROLLER_DURATION) {
                pagerScrollerForTabClick.abortAnimation();
                // viewPagerはアニメーションなし
                viewPager.setCurrentItem(viewPagerClickPosition, false);
                tabs.enableTabAutoScroll();
                tabs.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            }
            // Asks for another frame while the scroller runs; once it is finished, the guard above
            // fails and re-posting stops.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
