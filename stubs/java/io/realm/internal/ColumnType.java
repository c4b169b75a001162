// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm.internal;

/**
 * Types of the values a table column holds.
 */
public enum ColumnType {
    INTEGER, BOOLEAN
}
