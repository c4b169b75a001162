/*
 * Plain constants naming the three social networks a brand detail can show.
 */
package jp.daldalor.iqon.enums;

public enum BrandDetailSnsType {
    TWITTER, FACEBOOK, INSTAGRAM
}
