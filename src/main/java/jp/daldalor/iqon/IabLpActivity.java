/*
 * Shows a swipeable landing screen of pages defined by IabLpEnum, with a circle indicator, a
 * navigation drawer and a register button. onCreate binds the views and sets up the pager and
 * drawer, then fetches user data in the background to fill the drawer menu. The pager adapter
 * inflates each page's layout and sizes its background and content images to the screen; tapping a
 * page moves to the next one, wrapping to the first. The register button starts
 * IabSubscriptionActivity for a result, and a matching successful result closes this screen.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;
import jp.daldalor.iqon.ui.MenuListView;
import jp.daldalor.iqon.ui.UIViewPagerCircleIndicator;

public class IabLpActivity extends AppCompatActivity implements DrawerLayout.DrawerListener {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.indicator)
    UIViewPagerCircleIndicator indicator;
    @BindView(R.id.iab_lp_viewpager)
    ViewPager viewPager;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Created in initNavDrawer and set to null in onDestroy; the drawer listener methods below
     * forward to it.
     */
    private ActionBarDrawerToggle drawerToggle;
    private MenuListView menuListView;
    private IabLpPagerAdapter adapter;
    private LayoutInflater inflater;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iab_lp_layout);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.iab_lp_title));
        }

        // The caller may set IS_LANDSCAPE; when it is absent the default is false and no toast is
        // shown.
        final boolean isLandscape = getIntent().getBooleanExtra("IS_LANDSCAPE", false);
        if (isLandscape) {
            Toast.makeText(this, R.string.landscape_alert, Toast.LENGTH_SHORT).show();
        }

        inflater = LayoutInflater.from(this);

        adapter = new IabLpPagerAdapter();
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page alive on both sides of the current one,
        // so instantiateItem runs once per page and the scaled images are not rebuilt while
        // swiping.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        indicator.setViewPager(viewPager);

        initNavDrawer();

        // navdrawerの設定用にuserInfoを取得する
        final UserSession userSession = new UserSession(this.getApplicationContext());
        // The callback can arrive after onDestroy has set menuListView to null, hence the null
        // check before binding.
        final UserSessionFetchDataTask task = new UserSessionFetchDataTask(userSession,
                updatedUserSession -> {
                    if (menuListView != null) {
                        menuListView.bindUserData(updatedUserSession);
                    }
                });
        task.execute();
    }

    /**
     * The menu view is added with START gravity, which makes it the drawer that isDrawerOpen
     * checks in onBackPressed; the activity itself is the drawer listener and forwards events to
     * drawerToggle.
     */
    private void initNavDrawer() {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        menuListView = new MenuListView(this);
        menuListView.buildLayout(MenuListView.MenuType.IAB, drawerLayout);
        final int drawerWidth = Util.calcDrawerWidth(this.getApplicationContext());
        final DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(drawerWidth, DrawerLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START;
        drawerLayout.addView(menuListView, lp);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(this);
    }

    /**
     * Moves forward one page and wraps: with four pages, index 1 goes to 2 and index 3 goes back
     * to 0.
     */
    private void onClickLpLayout() {
        final int currentIndex = viewPager.getCurrentItem();
        final int contentNum = IabLpEnum.values().length;
        int index;
        if (currentIndex == contentNum - 1) {
            index = 0;
        } else {
            index = currentIndex + 1;
        }
        viewPager.setCurrentItem(index, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 777 together with RESULT_OK closes this screen; any other result
        // leaves it open.
        if (requestCode == 777 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @OnClick(R.id.register_button)
    public void OnClickRegistration() {
        IabSubscriptionActivity.startForResult(this, "menu_iab_lp", false);
    }

    @Override
    public void onBackPressed() {
        final MenuListView navMenu = menuListView;
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(navMenu)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * slideOffset is replaced by 0, so the toggle gets no slide progress; its icon state is set by
     * the opened and closed events below.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        drawerToggle.onDrawerSlide(drawerView, 0);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerToggle.onDrawerOpened(drawerLayout);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerToggle.onDrawerClosed(drawerLayout);
    }

    /**
     * drawerToggle is null after onDestroy, so a late state change is ignored.
     */
    @Override
    public void onDrawerStateChanged(int newState) {
        if (drawerToggle != null) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }

    /**
     * syncState runs after the activity has restored its state, so the toggle icon matches whether
     * the drawer is open.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.drawerToggle = null;
        this.menuListView = null;
        adapter = null;
        inflater = null;
    }

    /**
     * Scales a drawable to the screen width, keeping its aspect ratio, and clamps the ratio: above
     * 2.0 it becomes 1.8 and below 0.9 it becomes 0.85, so exactly 2.0 stays 2.0 while 2.01 drops
     * to 1.8. Example: a 1080 px screen and a 480 px drawable give 2.25, clamped to 1.8, so 864 px
     * wide; a 1440 px drawable gives 0.75, clamped to 0.85, so 1224 px. Returns null when the
     * drawable cannot be loaded.
     */
    @Nullable
    private RelativeLayout.LayoutParams createLayoutParams(@DrawableRes int resId) {
        final Drawable d = ContextCompat.getDrawable(getApplicationContext(), resId);
        RelativeLayout.LayoutParams params = null;
        if (d != null) {
            // 画面幅と画像の横幅の比率で、アスペクト比を守ったまま拡縮する
            final int width = this.getResources().getDisplayMetrics().widthPixels;
            float ratio = (float) width / (float) d.getIntrinsicWidth();
            if (ratio > 2.0f) {
                ratio = 1.8f;
            } else if (ratio < 0.9f) {
                ratio = 0.85f;
            }
            params = new android.widget.RelativeLayout.LayoutParams(
                    (int) (d.getIntrinsicWidth() * ratio),
                    (int) (d.getIntrinsicHeight() * ratio)
            );
        }
        return params;
    }

    private class IabLpPagerAdapter extends PagerAdapter {

        public IabLpPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page order is the declaration order of IabLpEnum, so position indexes its values
            // directly.
            final IabLpEnum iabLpEnum = IabLpEnum.values()[position];
            final ViewGroup layout = (ViewGroup) inflater.inflate(iabLpEnum.getLayoutId(), container, false);
            container.addView(layout);

            final Drawable d = ContextCompat.getDrawable(getApplicationContext(), iabLpEnum.getBackgroundImage());
            if (d != null) {
                // 縦横の拡大率の小さい方で、
                // アスペクト比を保ったまま画面に収まるように拡大する
                final int width = IabLpActivity.this.getResources().getDisplayMetrics().widthPixels;
                final int height = IabLpActivity.this.getResources().getDisplayMetrics().heightPixels;
                // Example on a 1080x1920 screen: a 540x1000 background gives 2.0 and 1.92, less
                // than 0.1 apart, so 2.0 is used and the image becomes 1080x2000, 80 px taller
                // than the screen and anchored to the bottom; a 1080x1000 background gives 1.0 and
                // 1.92, so the smaller 1.0 keeps it at 1080x1000.
                final float ratio1 = (float) width / (float) d.getIntrinsicWidth();
                final float ratio2 = (float) height / (float) d.getIntrinsicHeight();
                final float ratio;
                // ratio1とratio2が近似値の場合は大きい方で合わせる
                if (Math.abs(ratio1 - ratio2) < 0.1) {
                    ratio = Math.max(ratio1, ratio2);
                } else {
                    ratio = Math.min(ratio1, ratio2);
                }
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        (int) (d.getIntrinsicWidth() * ratio),
                        (int) (d.getIntrinsicHeight() * ratio)
                );
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

                final AppCompatImageView iv = (AppCompatImageView) layout.findViewById(R.id.background_image);
                iv.setBackgroundDrawable(ContextCompat.getDrawable(IabLpActivity.this, iabLpEnum.getBackgroundImage()));
                iv.setLayoutParams(lp);
            }

            final AppCompatImageView imageView = (AppCompatImageView) layout.findViewById(R.id.content_image);
            imageView.setImageResource(iabLpEnum.getContentImage());
            // When createLayoutParams returns null, the content image keeps the size given by the
            // page layout.
            final RelativeLayout.LayoutParams contentImageLp = createLayoutParams(iabLpEnum.getContentImage());
            if (contentImageLp != null) {
                contentImageLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                contentImageLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(contentImageLp);
            }

            // line1 holds the view with ID title and gets the title string; line2 holds the view
            // with ID line_1 and gets the first-line string.
            final AppCompatTextView line1 = (AppCompatTextView) layout.findViewById(R.id.title);
            final AppCompatTextView line2 = (AppCompatTextView) layout.findViewById(R.id.line_1);

            line1.setText(iabLpEnum.getTitle());
            line2.setText(iabLpEnum.getLine1());

            // The whole page is the tap target for moving to the next page.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IabLpActivity.this.onClickLpLayout();
                }
            });

            // save_search_condition_button_imageがPAGE3のみ存在するので
            // PAGE3の時だけ処理する
            if (IabLpEnum.values()[position] == IabLpEnum.PAGE3) {
                final AppCompatImageView saveButton = (AppCompatImageView) layout.findViewById(R.id.save_search_condition_button_image);
                // The label is sized like the content image but is anchored above the page-3
                // bottom space view instead of the parent bottom.
                final RelativeLayout.LayoutParams saveButtonLp = createLayoutParams(R.drawable.iab_lp_3_save_search_param_label);
                if (saveButtonLp != null) {
                    saveButtonLp.addRule(RelativeLayout.ABOVE, R.id.iab_lp_page_3_bottom_space);
                    saveButtonLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    saveButton.setLayoutParams(saveButtonLp);
                }
            }

            return layout;
        }

        @Override
        public int getCount() {
            return IabLpEnum.values().length;
        }

        /**
         * instantiateItem returns the page view itself as its key, so an identity check is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The key is the view added in instantiateItem, so it is removed directly.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Each constant is one page, in display order; the constructor takes the page layout,
     * background drawable, title string, first-line string and content drawable. All pages share
     * one title string, and only PAGE3 has its own layout. A new constant adds a page everywhere,
     * because getCount and the wrap in onClickLpLayout both use values().length.
     */
    private enum IabLpEnum {
        PAGE1(R.layout.iab_lp_page_layout,
                R.drawable.walkthrough_2,
                R.string.iab_lp_common_title,
                R.string.iab_lp_page_1_line_1,
                R.drawable.iab_lp_1),
        PAGE2(R.layout.iab_lp_page_layout,
                R.drawable.iab_lp_background_2,
                R.string.iab_lp_common_title,
                R.string.iab_lp_page_2_line_1,
                R.drawable.iab_lp_2),
        PAGE3(R.layout.iab_lp_page_3_layout,
                R.drawable.iab_lp_background_3,
                R.string.iab_lp_common_title,
                R.string.iab_lp_page_3_line_1,
                R.drawable.iab_lp_3),
        PAGE4(R.layout.iab_lp_page_layout,
                R.drawable.iab_lp_background_4,
                R.string.iab_lp_common_title,
                R.string.iab_lp_page_4_line_1,
                R.drawable.iab_lp_4),
        ;
        private int layoutId;
        private int backgroundImage;
        private int title;
        private int line1;
        private int contentImage;

        IabLpEnum(@LayoutRes int layoutId, @DrawableRes int backgroundImage, @StringRes int title, @StringRes int line1, @DrawableRes int contentImage) {
            this.layoutId = layoutId;
            this.backgroundImage = backgroundImage;
            this.title = title;
            this.line1 = line1;
            this.contentImage = contentImage;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public int getBackgroundImage() {
            return backgroundImage;
        }

        public int getTitle() {
            return title;
        }

        public int getLine1() {
            return line1;
        }

        public int getContentImage() {
            return contentImage;
        }
    }
}
