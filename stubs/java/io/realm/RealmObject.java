// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm;

import io.realm.internal.Row;

/**
 * Base class of the model classes. An object made with new is unmanaged (no realm, no row); the
 * objects a Realm hands out are instances of the model's generated proxy, io.realm.<Model>RealmProxy,
 * whose accessors read and write the row.
 */
public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * @return false for an unmanaged object and for one whose row has been removed
     */
    public boolean isValid() {
        return this.row != null && this.row.getIndex() >= 0;
    }
}
