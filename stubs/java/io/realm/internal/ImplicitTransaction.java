// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The tables of one Realm, kept in memory, and whether a write transaction is open on them.
 */
public class ImplicitTransaction {

    private final String path;
    private final Map<String, Table> tables = new HashMap<>();
    private boolean inWrite;

    public ImplicitTransaction(final String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public boolean hasTable(final String name) {
        return this.tables.containsKey(name);
    }

    /**
     * Returns the table of that name, made empty when there is none yet.
     */
    public Table getTable(final String name) {
        Table table = this.tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            this.tables.put(name, table);
        }
        return table;
    }

    public boolean isInWrite() {
        return this.inWrite;
    }

    public void setInWrite(final boolean inWrite) {
        this.inWrite = inWrite;
    }
}
