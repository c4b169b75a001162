/*
 * Holds a single constant, ITEM, so values() returns an array of length one.
 */
package jp.daldalor.iqon.enums;

public enum HomeForYouListType {

    ITEM
}
