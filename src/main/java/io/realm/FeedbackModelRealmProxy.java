/*
 * Realm proxy for FeedbackModel that binds its four fields to the columns of the
 * "class_FeedbackModel" table and reads and writes them through the row it wraps. The static
 * methods create that table, check an existing table against the expected schema and record its
 * column positions, and build managed objects from a JSONObject, from a JsonReader stream, or by
 * copying an object held outside this Realm. validateTable is the only code that sets
 * columnIndices and the INDEX_ fields, so it has to run before any accessor is called. Each
 * accessor first checks that the owning Realm is still valid. Equality and hashing use the Realm
 * path, the table name and the row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.daldalor.iqon.data.db.realm.model.FeedbackModel;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class FeedbackModelRealmProxy extends FeedbackModel implements io.realm.internal.RealmObjectProxy {

    /**
     * Maps each field name to its column index; stays null until validateTable fills it, and a new
     * map replaces it on every call.
     */
    private static Map<String, Long> columnIndices;
    private static final List<String> FIELD_NAMES;

    static {
        // The names are kept in declaration order, and validateTable looks them up in this order,
        // so the first missing field it meets is the one named in its exception.
        java.util.List<String> fieldNames = new java.util.ArrayList<String>();
        fieldNames.add("feedbackId");
        fieldNames.add("isRead");
        fieldNames.add("eventType");
        fieldNames.add("updateTime");
        FIELD_NAMES = java.util.Collections.unmodifiableList(fieldNames);
    }

    @Override
    public int getFeedbackId() {
        realm.checkIfValid();
        // The column stores a long, so a value outside int range written some other way would be
        // truncated by this cast.
        return (int) row.getLong(INDEX_FEEDBACKID);
    }

    @Override
    public void setFeedbackId(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_FEEDBACKID, value);
    }

    @Override
    public boolean isRead() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(INDEX_ISREAD);
    }

    @Override
    public void setIsRead(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ISREAD, value);
    }

    @Override
    public int getEventType() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_EVENTTYPE);
    }

    @Override
    public void setEventType(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_EVENTTYPE, value);
    }

    @Override
    public long getUpdateTime() {
        realm.checkIfValid();
        return (long) row.getLong(INDEX_UPDATETIME);
    }

    @Override
    public void setUpdateTime(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_UPDATETIME, value);
    }

    /**
     * Column positions cached by validateTable; before that they hold the default 0, which would
     * point every accessor at the first column.
     */
    private static long INDEX_FEEDBACKID;
    private static long INDEX_ISREAD;
    private static long INDEX_EVENTTYPE;
    private static long INDEX_UPDATETIME;

    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        // Columns are added only when the table does not exist yet; an existing table is returned
        // as it is, without checking its shape, which is left to validateTable.
        if (!transaction.hasTable("class_FeedbackModel")) {
            table = transaction.getTable("class_FeedbackModel");
            table.addColumn(ColumnType.INTEGER, "feedbackId");
            table.addColumn(ColumnType.BOOLEAN, "isRead");
            table.addColumn(ColumnType.INTEGER, "eventType");
            table.addColumn(ColumnType.INTEGER, "updateTime");
            // feedbackId gets a search index and becomes the primary key, so the findFirstLong
            // lookups in createOrUpdateUsingJsonObject and copyOrUpdate can find rows by it.
            table.addSearchIndex(table.getColumnIndex("feedbackId"));
            table.setPrimaryKey("feedbackId");
        } else {
            table = transaction.getTable("class_FeedbackModel");
        }
        return table;
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FeedbackModel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The FeedbackModel class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_FeedbackModel");
        // The table must have exactly four columns, so a table with one extra column also fails,
        // even if the four expected columns are present.
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        java.util.Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map of the stored columns for the type checks below.
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex returns -1 for a name the table lacks, which is turned into a
            // migration error here.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type FeedbackModel");
            }
            columnIndices.put(fieldName, index);
        }

        INDEX_FEEDBACKID = table.getColumnIndex("feedbackId");
        INDEX_ISREAD = table.getColumnIndex("isRead");
        INDEX_EVENTTYPE = table.getColumnIndex("eventType");
        INDEX_UPDATETIME = table.getColumnIndex("updateTime");

        if (!columnTypes.containsKey("feedbackId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'feedbackId'");
        }
        if (columnTypes.get("feedbackId") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'feedbackId'");
        }
        // The stored primary key must be the feedbackId column itself; a table keyed on another
        // column is rejected.
        if (table.getPrimaryKey() != table.getColumnIndex("feedbackId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'feedbackId'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("feedbackId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'feedbackId'");
        }
        if (!columnTypes.containsKey("isRead")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isRead'");
        }
        if (columnTypes.get("isRead") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isRead'");
        }
        if (!columnTypes.containsKey("eventType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'eventType'");
        }
        if (columnTypes.get("eventType") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'eventType'");
        }
        if (!columnTypes.containsKey("updateTime")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'updateTime'");
        }
        if (columnTypes.get("updateTime") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'updateTime'");
        }
    }

    public static String getTableName() {
        return "class_FeedbackModel";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * With update true, an existing row whose feedbackId matches the JSON value is wrapped in a
     * new proxy and changed in place; otherwise a new row is created. For example,
     * {"feedbackId":5,"isRead":true} against an existing row 5 changes only isRead and leaves
     * eventType and updateTime as they were.
     */
    public static FeedbackModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        FeedbackModel obj = null;
        if (update) {
            Table table = realm.getTable(FeedbackModel.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("feedbackId")) {
                // The key is read with getLong for the lookup, while setFeedbackId below reads it
                // again with getInt.
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("feedbackId"));
                if (rowIndex != -1) {
                    obj = new FeedbackModelRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // The new row is created without a key value, so its feedbackId is only set by the
            // assignment below when the JSON has one.
            obj = realm.createObject(FeedbackModel.class);
        }
        // Missing or null values are skipped
        if (!json.isNull("feedbackId")) {
            obj.setFeedbackId(json.getInt("feedbackId"));
        }
        if (!json.isNull("isRead")) {
            obj.setIsRead(json.getBoolean("isRead"));
        }
        if (!json.isNull("eventType")) {
            obj.setEventType(json.getInt("eventType"));
        }
        if (!json.isNull("updateTime")) {
            obj.setUpdateTime(json.getLong("updateTime"));
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static FeedbackModel createUsingJsonStream(Realm realm, JsonReader reader) throws java.io.IOException {
        // A new object is always created here, with no primary-key lookup; the reader must be
        // positioned at the start of a JSON object.
        FeedbackModel obj = realm.createObject(FeedbackModel.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A field whose value is JSON null fails this test and falls through to skipValue at
            // the end of the chain, so its stored value is left unchanged.
            if (name.equals("feedbackId") && reader.peek() != JsonToken.NULL) {
                obj.setFeedbackId((int) reader.nextInt());
            } else if (name.equals("isRead") && reader.peek() != JsonToken.NULL) {
                obj.setIsRead((boolean) reader.nextBoolean());
            } else if (name.equals("eventType") && reader.peek() != JsonToken.NULL) {
                obj.setEventType((int) reader.nextInt());
            } else if (name.equals("updateTime") && reader.peek() != JsonToken.NULL) {
                obj.setUpdateTime((long) reader.nextLong());
            } else {
                // Unknown fields and null values are skipped
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static FeedbackModel copyOrUpdate(Realm realm, FeedbackModel object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object that is already managed by a Realm with the same path is returned unchanged,
        // with no copy and no cache entry.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        FeedbackModel realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(FeedbackModel.class);
            long pkColumnIndex = table.getPrimaryKey();
            // The lookup uses the object's own feedbackId; when no row matches, canUpdate is
            // cleared and a new row is made by copy instead.
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getFeedbackId());
            if (rowIndex != -1) {
                realmObject = new FeedbackModelRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The source object is mapped to the found row before update runs, just as copy
                // records its new row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static FeedbackModel copy(Realm realm, FeedbackModel newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The row is created with the key value already set, and it is put in the cache before its
        // fields are filled.
        FeedbackModel realmObject = realm.createObject(FeedbackModel.class, newObject.getFeedbackId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setFeedbackId(newObject.getFeedbackId());
        realmObject.setIsRead(newObject.isRead());
        realmObject.setEventType(newObject.getEventType());
        realmObject.setUpdateTime(newObject.getUpdateTime());
        return realmObject;
    }

    /**
     * feedbackId is not written because the row was found by that same key; the cache argument is
     * not used here.
     */
    static FeedbackModel update(Realm realm, FeedbackModel realmObject, FeedbackModel newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setIsRead(newObject.isRead());
        realmObject.setEventType(newObject.getEventType());
        realmObject.setUpdateTime(newObject.getUpdateTime());
        return realmObject;
    }

    @Override
    public String toString() {
        // A detached or deleted object prints this fixed text instead of reading its row; a valid
        // one prints, for example, FeedbackModel =
        // [{feedbackId:5},{isRead:true},{eventType:2},{updateTime:100}].
        if (!isValid()) return "Invalid object";
        StringBuilder stringBuilder = new StringBuilder("FeedbackModel = [");
        stringBuilder.append("{feedbackId:");
        stringBuilder.append(getFeedbackId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isRead:");
        stringBuilder.append(isRead());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{eventType:");
        stringBuilder.append(getEventType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updateTime:");
        stringBuilder.append(getUpdateTime());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash identifies the row, not its field values, so changing a field does not change
        // the hash, and two rows with equal values hash differently.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded into an int by XOR of its two halves; for index 3 this
        // adds 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so a plain FeedbackModel object never equals a proxy,
        // even when both hold the same values.
        if (o == null || getClass() != o.getClass()) return false;
        FeedbackModelRealmProxy aFeedbackModel = (FeedbackModelRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aFeedbackModel.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aFeedbackModel.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal when they point at the same row index of the same table in the
        // same Realm path, whatever their field values.
        if (row.getIndex() != aFeedbackModel.row.getIndex()) return false;

        return true;
    }

}
