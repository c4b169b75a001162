// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm.exceptions;

/**
 * Thrown when a stored table does not match its model class.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(final String canonicalRealmPath, final String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
