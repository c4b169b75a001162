// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An open Realm: a store of model objects kept in memory for the process, one store per path.
 * Each model class is handled by its generated proxy, found by name (io.realm.<Model>RealmProxy),
 * whose static initTable, validateTable and copyOrUpdate lay out, check and fill its table.
 */
public final class Realm {

    private static final Map<String, ImplicitTransaction> STORES = new HashMap<>();
    private static final List<Realm> OPEN_REALMS = new ArrayList<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final ImplicitTransaction implicitTransaction;
    private final Map<Class<?>, Table> tables = new HashMap<>();
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(final RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (Realm.class) {
            ImplicitTransaction store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new ImplicitTransaction(configuration.getPath());
                STORES.put(configuration.getPath(), store);
            }
            this.implicitTransaction = store;
            OPEN_REALMS.add(this);
        }
    }

    public static void setDefaultConfiguration(final RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration: call setDefaultConfiguration() first");
        }
        return new Realm(defaultConfiguration);
    }

    /**
     * Drops every object stored under the configuration's path.
     *
     * @throws IllegalStateException while an instance of that Realm is still open
     */
    public static boolean deleteRealm(final RealmConfiguration configuration) {
        synchronized (Realm.class) {
            for (final Realm realm : OPEN_REALMS) {
                if (realm.getPath().equals(configuration.getPath())) {
                    throw new IllegalStateException("Close every instance of " + configuration.getPath() + " before deleting it");
                }
            }
            STORES.remove(configuration.getPath());
        }
        return true;
    }

    public RealmConfiguration getConfiguration() {
        return this.configuration;
    }

    public String getPath() {
        return this.configuration.getPath();
    }

    public void close() {
        synchronized (Realm.class) {
            OPEN_REALMS.remove(this);
        }
        this.closed = true;
    }

    void checkIfValid() {
        if (this.closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    /**
     * Runs the transaction with writes allowed; one write transaction at a time per Realm.
     */
    public void executeTransaction(final Transaction transaction) {
        checkIfValid();
        synchronized (this.implicitTransaction) {
            if (this.implicitTransaction.isInWrite()) {
                throw new IllegalStateException("Nested transactions are not allowed");
            }
            this.implicitTransaction.setInWrite(true);
            try {
                transaction.execute(this);
            } finally {
                this.implicitTransaction.setInWrite(false);
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(final Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> RealmResults<E> allObjects(final Class<E> clazz) {
        return where(clazz).findAll();
    }

    /**
     * Stores a copy of an unmanaged object and returns the managed copy.
     *
     * @throws IllegalArgumentException when an object with the same primary key is stored already
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(final E object) {
        checkIfValid();
        final Class<?> clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return (E) callProxy(clazz, "copyOrUpdate", new Class<?>[]{Realm.class, clazz, boolean.class, Map.class},
                this, object, false, new HashMap<RealmObject, RealmObjectProxy>());
    }

    public <E extends RealmObject> E createObject(final Class<E> clazz) {
        checkIfValid();
        final Table table = getTable(clazz);
        return getObject(clazz, table.getUncheckedRow(table.addEmptyRow()));
    }

    /**
     * @throws IllegalArgumentException when an object with that primary key is stored already
     */
    public <E extends RealmObject> E createObject(final Class<E> clazz, final Object primaryKeyValue) {
        checkIfValid();
        final Table table = getTable(clazz);
        final long key = ((Number) primaryKeyValue).longValue();
        if (table.findFirstLong(table.getPrimaryKey(), key) != -1) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " with primary key " + key + " already exists");
        }
        final Row row = table.getUncheckedRow(table.addEmptyRow());
        row.setLong(table.getPrimaryKey(), key);
        return getObject(clazz, row);
    }

    /**
     * The model class's table, laid out and checked by its proxy the first time this instance
     * uses it.
     */
    Table getTable(final Class<? extends RealmObject> clazz) {
        Table table = this.tables.get(clazz);
        if (table == null) {
            final Class<?>[] types = {ImplicitTransaction.class};
            table = (Table) callProxy(clazz, "initTable", types, this.implicitTransaction);
            callProxy(clazz, "validateTable", types, this.implicitTransaction);
            this.tables.put(clazz, table);
        }
        return table;
    }

    <E extends RealmObject> E getObject(final Class<E> clazz, final Row row) {
        try {
            final E object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = row;
            return object;
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object callProxy(final Class<?> clazz, final String name, final Class<?>[] types, final Object... args) {
        try {
            return proxyClass(clazz).getMethod(name, types).invoke(null, args);
        } catch (final InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (final ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema for this Realm", e);
        }
    }

    private static Class<?> proxyClass(final Class<?> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
    }
}
