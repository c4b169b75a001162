/*
 * Feeds a tabbed ViewPager with fragments built from registered classes and argument bundles. Each
 * add call appends to parallel lists of tab info, title and event name, which keeps them aligned
 * by position. getItem creates a new fragment for a position on request, and the pager saves and
 * restores fragment state through FragmentStatePagerAdapter.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import java.util.ArrayList;

public class SlidingTabsAdapter extends FragmentStatePagerAdapter {
    static final class SlidingTabInfo {
        private final Class<?> clss;
        private final Bundle args;

        SlidingTabInfo(Class<?> _class, Bundle _args) {
            clss = _class;
            args = _args;
        }
    }

    private final ArrayList<SlidingTabInfo> mTabs = new ArrayList<SlidingTabInfo>();
    private ArrayList<String> mTabsName = new ArrayList<String>();
    private ArrayList<View> mTabsCustomView = new ArrayList<View>();
    private ArrayList<String> mTabsEvent = new ArrayList<>();

    private Context context;

    public SlidingTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Only this overload adds to the custom view list, so getCustomView indexes match tab
     * positions only when every tab is added this way. The tab title is left empty.
     */
    public void add(Class<?> clss, Bundle args, View customView, String tabEvent) {
        mTabsCustomView.add(customView);
        add(clss, args, "", tabEvent);
    }

    public void add(Class<?> clss, Bundle args, String tabName, String tabEvent) {
        SlidingTabInfo info = new SlidingTabInfo(clss, args);
        mTabs.add(info);
        mTabsName.add(tabName);
        mTabsEvent.add(tabEvent);
        // Every add notifies the pager. Together with POSITION_NONE below, this makes the pager
        // rebuild its current pages.
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabsName.get(position);
    }

    public View getCustomView(int position) {
        return mTabsCustomView.get(position);
    }

    public String getTabEvent(int position) {
        return mTabsEvent.get(position);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        SlidingTabInfo info = mTabs.get(position);
        // Fragment.instantiate creates the class by name with the stored bundle, so each
        // registered class needs a public no-argument constructor.
        Fragment fragment = Fragment.instantiate(context, info.clss.getName(), info.args);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting no stable position makes every notifyDataSetChanged discard and recreate the
        // fragments shown.
        return POSITION_NONE;
    }
}
