// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a table: a value per column (Long for INTEGER, Boolean for BOOLEAN).
 */
public class Row {

    private final Table table;
    private final List<Object> values = new ArrayList<>();
    boolean removed;

    Row(final Table table) {
        this.table = table;
    }

    void addColumn(final ColumnType type) {
        this.values.add(type == ColumnType.BOOLEAN ? (Object) Boolean.FALSE : (Object) 0L);
    }

    public Table getTable() {
        return this.table;
    }

    /**
     * @return the row's current place in its table, or -1 once it has been removed
     */
    public long getIndex() {
        return this.table.indexOf(this);
    }

    public long getLong(final long columnIndex) {
        return (Long) get(columnIndex);
    }

    public void setLong(final long columnIndex, final long value) {
        set(columnIndex, value);
    }

    public boolean getBoolean(final long columnIndex) {
        return (Boolean) get(columnIndex);
    }

    public void setBoolean(final long columnIndex, final boolean value) {
        set(columnIndex, value);
    }

    private Object get(final long columnIndex) {
        checkAttached();
        return this.values.get((int) columnIndex);
    }

    private void set(final long columnIndex, final Object value) {
        checkAttached();
        this.table.checkWritable();
        this.values.set((int) columnIndex, value);
    }

    private void checkAttached() {
        if (this.removed) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
    }
}
