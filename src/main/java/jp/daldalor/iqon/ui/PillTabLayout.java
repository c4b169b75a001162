/*
 * Horizontally scrolling row of pill-shaped tabs. After inflation, tabs_container is bound; add
 * inflates one cell per string resource and appends it. build then attaches click handlers and
 * selects the first tab. selectPage marks a single tab selected and shortly afterwards centres it
 * when the row is wider than the screen. A tap notifies the OnPageSelectListener before selecting,
 * while a direct selectPage call notifies nobody.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.Util;

public class PillTabLayout extends HorizontalScrollView {

    /**
     * Wait before reading tab positions in selectPage, giving pending layout a chance to run
     * first.
     */
    private static final int AUTO_SCROLL_DELAY_MILLIS = 50;

    @BindView(R.id.tabs_container)
    LinearLayout tabsContainer;
    private LayoutInflater inflater;
    private float density;
    private ArrayList<AppCompatTextView> tabList;
    private OnPageSelectListener onPageSelectListener;

    public PillTabLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PillTabLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        inflater = LayoutInflater.from(context);
        density = getContext().getResources().getDisplayMetrics().density;
        tabList = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setOnPageSelectListener(OnPageSelectListener onPageSelectListener) {
        this.onPageSelectListener = onPageSelectListener;
    }

    public void add(int labelId) {
        // add item to tab.
        AppCompatTextView pillTabText = (AppCompatTextView) inflater.inflate(R.layout.pill_tab_cell, null);
        pillTabText.setText(getContext().getString(labelId));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (48 * density / 2));
        lp.setMargins(0, 0, (int) (8 * density), 0);
        tabsContainer.addView(pillTabText, lp);
        tabList.add(pillTabText);
    }

    /**
     * Must follow every add, since tabs added later get no click handler; with no tabs, the loops
     * do nothing and no tab is selected.
     */
    public void build() {
        // set a listener, and select first item.
        int li = tabList.size();
        for (int i = 0; i < li; i++) {
            final int position = i;
            AppCompatTextView pillTabText = tabList.get(i);
            pillTabText.setOnClickListener(view -> {
                if (onPageSelectListener != null) {
                    onPageSelectListener.onPageSelected(position);
                }
                selectPage(position);
            });
        }
        selectPage(0);
    }

    /**
     * A position outside the list deselects every tab and schedules no scroll.
     */
    public void selectPage(int position) {
        int li = tabList.size();
        for (int i = 0; i < li; i++) {
            AppCompatTextView pillTabText = tabList.get(i);
            if (i == position) {
                if (!pillTabText.isSelected()) {
                    pillTabText.setSelected(true);
                }
                postDelayed(() -> {
                    int displayWidth = Util.getDisplayMetrics(getContext()).widthPixels;
                    // The last tab's right edge serves as the width of the whole row.
                    int contentsWidth = tabList.get(tabList.size() - 1).getRight();
                    int pillCenterWidth = pillTabText.getLeft() + pillTabText.getWidth() / 2;
                    if (contentsWidth > displayWidth) {
                        // Example: a 1080 px display and a tab at left 1200 with width 200 give a
                        // centre of 1300 and scrollX 760; smoothScrollTo keeps the result within
                        // the scrollable range.
                        int scrollX = pillCenterWidth - displayWidth / 2;
                        smoothScrollTo(scrollX, 0);
                    }
                }, AUTO_SCROLL_DELAY_MILLIS);
            } else {
                if (pillTabText.isSelected()) {
                    pillTabText.setSelected(false);
                }
            }
        }
    }

    public interface OnPageSelectListener {
        void onPageSelected(int position);
    }

}
