/*
 * Supplies one fragment per tab from per-index page descriptions, creating each from its stored
 * class and arguments. Pages and tab names sit in maps keyed by index, so re-adding an index
 * replaces both, and the page count is the number of distinct indexes.
 */
package jp.daldalor.iqon.ui.looptab;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.HashMap;

import jp.daldalor.iqon.ui.loopviewpager.LoopViewPager;

public class LoopTabPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private HashMap<Integer, PageInfo> pageInfoList = new HashMap<>();
    private HashMap<Integer, String> tabNameList = new HashMap<>();
    private int centerPositionIndex;

    public LoopTabPagerAdapter(FragmentManager fm, Context context, int centerPositionIndex) {
        super(fm);
        this.context = context;
        this.centerPositionIndex = centerPositionIndex;
    }


    public void add(int index, @NonNull Class<? extends Fragment> clazz, @NonNull String tabName) {
        add(index, clazz, null, tabName);
    }

    public void add(int index, @NonNull Class<? extends Fragment> clazz, @Nullable Bundle args, @NonNull String tabName) {
        // The center page gets an INITIAL_LOAD flag in its arguments. A Bundle passed by the
        // caller is changed in place, and a new one is made when none was passed.
        if (index == centerPositionIndex) {
            if (args == null) {
                args = new Bundle();
            }
            args.putBoolean("INITIAL_LOAD", true);
        }
        pageInfoList.put(index, new PageInfo(clazz, args));
        tabNameList.put(index, tabName);
    }

    public HashMap<Integer, String> getTabNameList() {
        return tabNameList;
    }

    // 表示されているfragmentを取得
    public Fragment findFragmentByPosition(@NonNull ViewPager viewPager, int position) {
        // The position is shifted by one before instantiateItem, which hands back the fragment
        // already attached for that item or builds one through getItem.
        return (Fragment) instantiateItem(viewPager, position + 1);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager position is mapped through LoopViewPager.toRealPosition with the page count
        // before the map lookup; each call instantiates a fresh fragment from the stored class and
        // arguments.
        PageInfo info = pageInfoList.get(LoopViewPager.toRealPosition(position, getCount()));
        return Fragment.instantiate(context, info.clazz.getName(), info.args);
    }

    @Override
    public int getCount() {
        return pageInfoList.size();
    }

    public static class PageInfo {
        public Class<? extends Fragment> clazz;
        public Bundle args;

        PageInfo(Class<? extends Fragment> clazz, Bundle args) {
            this.clazz = clazz;
            this.args = args;
        }
    }
}
