// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Columns and rows of one model class, in memory. Indexes of rows shift down when a row before
 * them is removed.
 */
public class Table {

    private static final long NO_PRIMARY_KEY = -2;

    private final ImplicitTransaction transaction;
    private final String name;
    private final List<String> columnNames = new ArrayList<>();
    private final List<ColumnType> columnTypes = new ArrayList<>();
    private final Set<Long> searchIndexes = new HashSet<>();
    private final List<Row> rows = new ArrayList<>();
    private long primaryKey = NO_PRIMARY_KEY;

    Table(final ImplicitTransaction transaction, final String name) {
        this.transaction = transaction;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public long addColumn(final ColumnType type, final String name) {
        this.columnNames.add(name);
        this.columnTypes.add(type);
        for (final Row row : this.rows) {
            row.addColumn(type);
        }
        return this.columnNames.size() - 1;
    }

    public long getColumnCount() {
        return this.columnNames.size();
    }

    public String getColumnName(final long columnIndex) {
        return this.columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(final long columnIndex) {
        return this.columnTypes.get((int) columnIndex);
    }

    /**
     * @return the column's index, or -1 when the table has no column of that name
     */
    public long getColumnIndex(final String name) {
        return this.columnNames.indexOf(name);
    }

    public void addSearchIndex(final long columnIndex) {
        this.searchIndexes.add(columnIndex);
    }

    public boolean hasSearchIndex(final long columnIndex) {
        return this.searchIndexes.contains(columnIndex);
    }

    public void setPrimaryKey(final String columnName) {
        this.primaryKey = getColumnIndex(columnName);
    }

    public long getPrimaryKey() {
        return this.primaryKey;
    }

    public long size() {
        return this.rows.size();
    }

    /**
     * @return the index of the first row holding value in that column, or -1 when none does
     */
    public long findFirstLong(final long columnIndex, final long value) {
        for (int i = 0; i < this.rows.size(); i++) {
            if (this.rows.get(i).getLong(columnIndex) == value) {
                return i;
            }
        }
        return -1;
    }

    public Row getUncheckedRow(final long rowIndex) {
        return this.rows.get((int) rowIndex);
    }

    /**
     * Adds a row holding 0 and false.
     */
    public long addEmptyRow() {
        checkWritable();
        final Row row = new Row(this);
        for (final ColumnType type : this.columnTypes) {
            row.addColumn(type);
        }
        this.rows.add(row);
        return this.rows.size() - 1;
    }

    public void remove(final long rowIndex) {
        checkWritable();
        this.rows.remove((int) rowIndex).removed = true;
    }

    long indexOf(final Row row) {
        return this.rows.indexOf(row);
    }

    void checkWritable() {
        if (!this.transaction.isInWrite()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
