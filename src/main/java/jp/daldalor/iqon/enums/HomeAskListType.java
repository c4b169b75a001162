/*
 * Lists the ask list tabs in declaration order, pairing each with a string resource for its tab
 * label and an ad placement id kept as a string.
 */
package jp.daldalor.iqon.enums;

import jp.daldalor.iqon.R;

public enum HomeAskListType {

    NEW(R.string.ask_new_tab_label, "141"),
    POPULAR(R.string.ask_popular_tab_label, "143"),
    FASHION(R.string.ask_fashion_tab_label, "173"),
    HAIRDO(R.string.ask_hairdo_tab_label, "174"),
    MAKEUP(R.string.ask_makeup_tab_label,"175"),
    BEAUTY(R.string.ask_beauty_tab_label, "176"),
    RECIPE(R.string.ask_recipe_tab_label, "177"),
    LIFESTYLE(R.string.ask_lifestyle_tab_label,"178");

    private final int tabLabelId;
    /**
     * Returned exactly as given by getAdPlacementId; each constant has its own distinct value, so
     * every tab maps to a separate placement.
     */
    private final String adPlacementId;

    HomeAskListType(int tabLabelId, String adPlacementId)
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
