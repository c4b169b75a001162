// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm;

import io.realm.internal.Row;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The objects a query found. Removing one (remove, clear) deletes it from the Realm too, so it
 * needs a write transaction.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Row> rows;

    RealmResults(final Realm realm, final Class<E> clazz, final List<Row> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(final int location) {
        this.realm.checkIfValid();
        return this.realm.getObject(this.clazz, this.rows.get(location));
    }

    @Override
    public int size() {
        return this.rows.size();
    }

    @Override
    public E remove(final int location) {
        final E removed = get(location);
        final Row row = this.rows.get(location);
        row.getTable().remove(row.getIndex());
        this.rows.remove(location);
        return removed;
    }

    /**
     * Sorts these results in place by a number field.
     */
    public void sort(final String fieldName, final boolean sortAscending) {
        final long column = this.realm.getTable(this.clazz).getColumnIndex(fieldName);
        if (column < 0) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist");
        }
        Collections.sort(this.rows, new Comparator<Row>() {
            @Override
            public int compare(final Row a, final Row b) {
                final int order = Long.compare(a.getLong(column), b.getLong(column));
                return sortAscending ? order : -order;
            }
        });
    }
}
