/*
 * Lists the set list tabs, each with a label string resource and an ad placement id string,
 * returned unchanged by the two getters.
 */
package jp.daldalor.iqon.enums;

import jp.daldalor.iqon.R;

public enum HomeSetListType {

    /**
     * Declaration order fixes ordinal() and the order of values(), so moving a constant changes
     * any position-based use of these tabs.
     */
    THEME_TODAY(R.string.set_theme_today_tab_label, "138"),
    THEME_LIST(R.string.set_theme_list_tab_label, "200"),
    STAFF_RECOMMEND(R.string.set_staff_recommend_tab_label, "137"),
    POPULAR(R.string.set_popular_tab_label, "139"),
    NEW(R.string.set_new_tab_label, "140");

    // タブのラベルになる string.xml の id
    private final int tabLabelId;
    // タブに該当する広告枠の id
    private final String adPlacementId;

    HomeSetListType(int tabLabelId, String adPlacementId)
    {
        this.tabLabelId = tabLabelId;
        this.adPlacementId = adPlacementId;
    }

    public int getTabLabelId() {
        return tabLabelId;
    }

    public String getAdPlacementId() {
        return adPlacementId;
    }
}
