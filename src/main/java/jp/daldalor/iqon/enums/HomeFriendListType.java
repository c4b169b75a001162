/*
 * Pairs the two friend list tabs, sets and items, with string resources for their labels; unlike
 * the other tab enums it carries no ad placement id.
 */
package jp.daldalor.iqon.enums;

import jp.daldalor.iqon.R;

public enum HomeFriendListType {

    FRIEND_SETS(R.string.friend_sets_tab_label),
    FRIEND_ITEM(R.string.friend_item_tab_label);

    private final int tabLabelId;

    HomeFriendListType(int tabLabelId)
    {
        this.tabLabelId = tabLabelId;
    }

    public int getTabLabelId() {
        return tabLabelId;
    }
}
