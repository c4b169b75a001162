// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm.internal;

/**
 * Marks the generated proxy classes that keep a model object's fields in a table row.
 */
public interface RealmObjectProxy {
}
