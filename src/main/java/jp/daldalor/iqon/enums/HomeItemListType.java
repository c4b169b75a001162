/*
 * Pairs the ranking and category ranking tabs with a label string resource and an ad placement id
 * string, both fixed at construction.
 */
package jp.daldalor.iqon.enums;

import jp.daldalor.iqon.R;

public enum HomeItemListType {

    RANKING(R.string.item_ranking_tab_label, "144"),
    CATEGORY_RANKING(R.string.item_category_ranking_tab_label,"145");

    private final int tabLabelId;
    private final String adPlacementId;

    /**
     * Both arguments are stored as given with no check, so a wrong id here reaches every caller of
     * the getters unchanged.
     */
    HomeItemListType(int tabLabelId, String adPlacementId)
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
