package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in web API (not part of the app): the data every handler family shares, kept in memory and
 * seeded once from the data file (stubs/server/data.json).
 *
 * <p>Each top-level array of objects in the file is a table (users, brands, feedback, …); each
 * other top-level value is an object read as it is (app_state). "relations" holds pairs
 * [left id, right id] by name, e.g. follow = [follower, followed user], brand_like = [user, brand];
 * "sessions" holds the sessions that exist at start. Handlers run one at a time (the router locks
 * this store), so the tables need no locking of their own.
 */
final class Store {

    private final JsonObject root;
    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final Map<String, Relation> relations = new HashMap<String, Relation>();
    /** session_key → user_id, login_token → user_id */
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> loginTokens = new HashMap<String, String>();
    /** Uploaded pictures by path, served back by Images. */
    final Map<String, byte[]> images = new HashMap<String, byte[]>();

    Store(final File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            this.root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (final Map.Entry<String, JsonElement> entry : this.root.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                final List<JsonObject> rows = new ArrayList<JsonObject>();
                for (final JsonElement row : entry.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                this.tables.put(entry.getKey(), rows);
            }
        }
        if (this.root.has("relations")) {
            for (final Map.Entry<String, JsonElement> entry : this.root.getAsJsonObject("relations").entrySet()) {
                final Relation relation = relation(entry.getKey());
                for (final JsonElement pair : entry.getValue().getAsJsonArray()) {
                    final JsonArray ids = pair.getAsJsonArray();
                    relation.pairs.add(new String[] {ids.get(0).getAsString(), ids.get(1).getAsString()});
                }
            }
        }
        for (final JsonObject session : table("sessions")) {
            this.sessions.put(text(session, "session_key"), text(session, "user_id"));
            this.loginTokens.put(text(session, "login_token"), text(session, "user_id"));
        }
    }

    /** A top-level object of the data file, such as app_state; an empty one when the file has none. */
    JsonObject object(final String name) {
        return this.root.has(name) ? this.root.getAsJsonObject(name) : new JsonObject();
    }

    /** The live rows of a table, in the file's order; an empty table is made on first use. */
    List<JsonObject> table(final String name) {
        List<JsonObject> rows = this.tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            this.tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose key holds the value (compared as text), or null. */
    JsonObject find(final String table, final String key, final String value) {
        if (value == null) {
            return null;
        }
        for (final JsonObject row : table(table)) {
            if (value.equals(text(row, key))) {
                return row;
            }
        }
        return null;
    }

    /** Every row whose key holds the value (compared as text). */
    List<JsonObject> where(final String table, final String key, final String value) {
        final List<JsonObject> rows = new ArrayList<JsonObject>();
        for (final JsonObject row : table(table)) {
            if (value != null && value.equals(text(row, key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** One more than the highest numeric id in the table's key column. */
    String nextId(final String table, final String key) {
        long max = 0;
        for (final JsonObject row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(text(row, key)));
            } catch (NumberFormatException e) {
                // ids that are not numbers don't take part
            }
        }
        return String.valueOf(max + 1);
    }

    Relation relation(final String name) {
        Relation relation = this.relations.get(name);
        if (relation == null) {
            relation = new Relation();
            this.relations.put(name, relation);
        }
        return relation;
    }

    /** Opens a session for the user: {session_key, user_id, login_token}. */
    JsonObject openSession(final String userId) {
        String loginToken = null;
        for (final Map.Entry<String, String> entry : this.loginTokens.entrySet()) {
            if (entry.getValue().equals(userId)) {
                loginToken = entry.getKey();
            }
        }
        if (loginToken == null) {
            loginToken = UUID.randomUUID().toString().replace("-", "");
            this.loginTokens.put(loginToken, userId);
        }
        final String sessionKey = UUID.randomUUID().toString().replace("-", "");
        this.sessions.put(sessionKey, userId);
        final JsonObject session = new JsonObject();
        session.addProperty("session_key", sessionKey);
        session.addProperty("user_id", userId);
        session.addProperty("login_token", loginToken);
        return session;
    }

    /** The user id of a session key, or null for an unknown or closed one. */
    String sessionUser(final String sessionKey) {
        return sessionKey == null ? null : this.sessions.get(sessionKey);
    }

    /** The user id a login token stands for, or null. */
    String loginTokenUser(final String loginToken) {
        return loginToken == null ? null : this.loginTokens.get(loginToken);
    }

    void closeSession(final String sessionKey) {
        this.sessions.remove(sessionKey);
    }

    /** A value as text: null for a missing or null key, else the string or the number as written. */
    static String text(final JsonObject row, final String key) {
        final JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static int number(final JsonObject row, final String key) {
        final String value = text(row, key);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Named pairs of ids, newest first: left ids to right ids (e.g. the users someone follows) and
     * back (the users who follow someone).
     */
    static final class Relation {
        private final List<String[]> pairs = new ArrayList<String[]>();

        boolean has(final String left, final String right) {
            for (final String[] pair : this.pairs) {
                if (pair[0].equals(left) && pair[1].equals(right)) {
                    return true;
                }
            }
            return false;
        }

        /** Adds the pair in front; false when it was there already. */
        boolean add(final String left, final String right) {
            if (has(left, right)) {
                return false;
            }
            this.pairs.add(0, new String[] {left, right});
            return true;
        }

        boolean remove(final String left, final String right) {
            for (int i = 0; i < this.pairs.size(); i++) {
                if (this.pairs.get(i)[0].equals(left) && this.pairs.get(i)[1].equals(right)) {
                    this.pairs.remove(i);
                    return true;
                }
            }
            return false;
        }

        /** The right ids paired with a left id. */
        List<String> rightsOf(final String left) {
            final List<String> ids = new ArrayList<String>();
            for (final String[] pair : this.pairs) {
                if (pair[0].equals(left)) {
                    ids.add(pair[1]);
                }
            }
            return ids;
        }

        /** The left ids paired with a right id. */
        List<String> leftsOf(final String right) {
            final List<String> ids = new ArrayList<String>();
            for (final String[] pair : this.pairs) {
                if (pair[1].equals(right)) {
                    ids.add(pair[0]);
                }
            }
            return ids;
        }
    }

    /** Rows of a table picked by id, in the order of the ids; unknown ids are skipped. */
    List<JsonObject> byIds(final String table, final String key, final List<String> ids) {
        final Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
        for (final JsonObject row : table(table)) {
            rows.put(text(row, key), row);
        }
        final List<JsonObject> picked = new ArrayList<JsonObject>();
        for (final String id : ids) {
            if (rows.containsKey(id)) {
                picked.add(rows.get(id));
            }
        }
        return picked;
    }
}
