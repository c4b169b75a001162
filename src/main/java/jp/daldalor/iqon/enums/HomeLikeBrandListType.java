/*
 * Lists the tabs for followed brands, new, popular and sale, each with a label string resource and
 * an ad placement id string.
 */
package jp.daldalor.iqon.enums;

import jp.daldalor.iqon.R;

public enum HomeLikeBrandListType {

    /**
     * NEW is declared before POPULAR but has the larger placement id, so the ids cannot be
     * inferred from position and must be read with getAdPlacementId.
     */
    NEW(R.string.like_brand_new_tab_label, "147"),
    POPULAR(R.string.like_brand_popular_tab_label, "146"),
    SALE(R.string.like_brand_sale_tab_label, "148");

    private final int tabLabelId;
    private final String adPlacementId;

    HomeLikeBrandListType(int tabLabelId, String adPlacementId)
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
