/*
 * Three plain constants naming grid layouts for new, liked and own published sets.
 */
package jp.daldalor.iqon.enums;

public enum SetsGridLayoutType {

    NEW_SETS, LIKE_SETS, MY_PUBLISH_SETS
}
