// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * A query over one model class's table. Conditions hold together; or() starts another group of
 * conditions, and an object matches when every condition of any one group holds.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<List<Condition>> groups = new ArrayList<>();

    RealmQuery(final Realm realm, final Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
        this.groups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(final String fieldName, final int value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(final String fieldName, final int value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> or() {
        this.groups.add(new ArrayList<Condition>());
        return this;
    }

    /**
     * @return the first matching object in table order, or null when none matches
     */
    public E findFirst() {
        final List<Row> rows = find();
        return rows.isEmpty() ? null : this.realm.getObject(this.clazz, rows.get(0));
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this.realm, this.clazz, find());
    }

    private RealmQuery<E> add(final String fieldName, final long value, final boolean equal) {
        final long column = this.table.getColumnIndex(fieldName);
        if (column < 0) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist");
        }
        this.groups.get(this.groups.size() - 1).add(new Condition(column, value, equal));
        return this;
    }

    private List<Row> find() {
        this.realm.checkIfValid();
        final List<Row> found = new ArrayList<>();
        for (long i = 0; i < this.table.size(); i++) {
            final Row row = this.table.getUncheckedRow(i);
            if (matches(row)) {
                found.add(row);
            }
        }
        return found;
    }

    private boolean matches(final Row row) {
        for (final List<Condition> group : this.groups) {
            boolean all = true;
            for (final Condition condition : group) {
                all &= (row.getLong(condition.column) == condition.value) == condition.equal;
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static final class Condition {
        final long column;
        final long value;
        final boolean equal;

        Condition(final long column, final long value, final boolean equal) {
            this.column = column;
            this.value = value;
            this.equal = equal;
        }
    }
}
