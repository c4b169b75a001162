/*
 * Lists the clipping list tabs in declaration order, pairing each with a string resource for its
 * tab label and an ad placement id kept as a string.
 */
package jp.daldalor.iqon.enums;

import jp.daldalor.iqon.R;

public enum HomeClippingListType {

    NEW(R.string.clipping_new_tab_label, "131"),
    POPULAR(R.string.clipping_popular_tab_label, "132"),
    FASHION(R.string.clipping_fashion_tab_label, "159"),
    IQON_MAGAZINE(R.string.clipping_iqon_magazine_tab_label, "163"),
    HAIRDO(R.string.clipping_hairdo_tab_label, "160"),
    MAKEUP(R.string.clipping_makeup_tab_label, "161"),
    LIFESTYLE(R.string.clipping_lifestyle_tab_label, "164");

    private final int tabLabelId;
    private final String adPlacementId;
    /**
     * The placement ids do not rise with declaration order, so they cannot be computed from
     * ordinal() and must be read through getAdPlacementId.
     */
    HomeClippingListType(int tabLabelId, String adPlacementId)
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
