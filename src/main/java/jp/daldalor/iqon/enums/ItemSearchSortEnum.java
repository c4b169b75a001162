/*
 * Maps each sort choice to a sort condition and an order string; the order is null except for the
 * two price sorts.
 */
package jp.daldalor.iqon.enums;

public enum ItemSearchSortEnum {

    NEW("new", null),
    POPULARITY("score", null),
    /**
     * The getters return the same values as for NEW.
     */
    PRICE_NONE("new", null),
    PRICE_ASC("price", "ASC"),
    PRICE_DESC("price", "DESC");

    private String sortCondition;
    private String order;

    ItemSearchSortEnum(String sortCondition, String order) {
        this.sortCondition = sortCondition;
        this.order = order;
    }

    public String getSortCondition() {
        return sortCondition;
    }

    public String getOrder() {
        return order;
    }
}
