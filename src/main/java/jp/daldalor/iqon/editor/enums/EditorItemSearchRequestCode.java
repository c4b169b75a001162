/*
 * Four constants naming the brand, price and color filter requests and the keyword search request.
 */
package jp.daldalor.iqon.editor.enums;

public enum EditorItemSearchRequestCode {
    BRAND_FILTER_REQUEST_CODE,
    PRICE_FILTER_REQUEST_CODE,
    COLOR_FILTER_REQUEST_CODE,
    KEYWORD_SEARCH_REQUEST_CODE,
}
