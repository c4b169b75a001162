/*
 * Three plain constants naming the edit actions on a collection, with no data attached.
 */
package jp.daldalor.iqon.enums;

public enum CollectionEditEnum {
    UPDATE, DELETE, ITEM_DELETE
}
