/*
 * Describes each home tab by binding a Fragment subclass, a string resource for the tab name and a
 * slot id string. The class object is kept rather than an instance, so code that needs the
 * fragment must create it from the class returned by getFragment(). values() yields the tabs in
 * declaration order, from ASK to ITEM.
 */
package jp.daldalor.iqon.enums;

import android.support.v4.app.Fragment;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.fragments.HomeAskFragment;
import jp.daldalor.iqon.fragments.HomeClippingFragment;
import jp.daldalor.iqon.fragments.HomeForYouFragment;
import jp.daldalor.iqon.fragments.HomeFriendFragment;
import jp.daldalor.iqon.fragments.HomeItemFragment;
import jp.daldalor.iqon.fragments.HomeLikeBrandFragment;
import jp.daldalor.iqon.fragments.HomeSetFragment;

public enum HomeTab {

    /**
     * Each constant has a distinct slot id, so a slot id identifies exactly one tab.
     */
    ASK(HomeAskFragment.class, R.string.home_tab_ask, "75843"),
    FRIEND(HomeFriendFragment.class, R.string.home_tab_follow, "630131"),
    CLIPPING(HomeClippingFragment.class, R.string.home_tab_clipping, "676319"),
    SET(HomeSetFragment.class, R.string.home_tab_set, "88458"),
    LIKE_BRAND(HomeLikeBrandFragment.class, R.string.home_tab_like_brand, "860783"),
    FOR_YOU(HomeForYouFragment.class, R.string.home_tab_for_you, "236110"),
    ITEM(HomeItemFragment.class, R.string.home_tab_item, "680559");

    private Class<? extends Fragment> clazz;
    private int tabNameId;
    private String slotId;

    /**
     * The fields are assigned only here, and no method in this enum writes them later, so each
     * binding stays fixed once the enum is loaded.
     */
    HomeTab(Class<? extends Fragment> clazz, int tabNameId, String slotId) {
        this.clazz = clazz;
        this.tabNameId = tabNameId;
        this.slotId = slotId;
    }

    public Class<? extends Fragment> getFragment() {
        return clazz;
    }

    public int getTabNameId() {
        return tabNameId;
    }

    public String getSlotId() {
        return slotId;
    }
}
