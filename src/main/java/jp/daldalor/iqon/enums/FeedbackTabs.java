/*
 * Two plain constants naming the user and item feedback tabs.
 */
package jp.daldalor.iqon.enums;

public enum FeedbackTabs {
    USER, ITEM
}
