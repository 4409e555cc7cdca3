package com.brisatia.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brisatia.core.RecordJson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's one SQLite database, in which the repositories keep their tables. The core opens it
 * once, on first use, in the app's files directory, and creates its tables from the schema that
 * ships in the assets (database/schema.sql). A record's field mName is the column "name"; dates
 * are epoch milliseconds, flags 0 or 1, and maps, lists and nested records JSON text.
 */
public final class LocalDatabase {

    static final String FILE_NAME = "brisatia.db";
    static final String SCHEMA_ASSET = "database/schema.sql";

    /**
     * Only the application context is kept, so holding it statically does not keep an activity
     * alive.
     */
    private static Context context;
    private static SQLiteDatabase database;
    /**
     * Column names per table, filled lazily by columns() and cleared whenever the database is
     * reopened.
     */
    private static final Map<String, Set<String>> columns = new HashMap<>();

    private LocalDatabase() {
    }

    /**
     * The application sets its context at start, as it sets the platform services; the database
     * file and the schema are reached through it.
     */
    public static synchronized void setContext(Context context) {
        LocalDatabase.context = context.getApplicationContext();
        // A new application (a new test under Robolectric) gets its own files directory, so a
        // database opened for an earlier one is closed and opened again on next use.
        if (database != null) {
            database.close();
            database = null;
            columns.clear();
        }
    }

    static synchronized SQLiteDatabase get() {
        if (database == null) {
            if (context == null) {
                throw new IllegalStateException("The local database is used before the application set its context");
            }
            // openOrCreateDatabase creates an empty file with user_version 0 when none exists,
            // which the check below reads as a fresh database.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(context.getFilesDir(), FILE_NAME), null);
            // Version 0 means the schema was never applied. Version 1 is set inside the same
            // transaction as the tables, so a failed setup leaves the version at 0.
            if (db.getVersion() == 0) {
                db.beginTransaction();
                try {
                    // The schema is split at every ';', giving one statement per piece. A piece
                    // holding only whitespace or -- comment lines, such as the text after the last
                    // ';', is skipped.
                    for (String statement : readSchema().split(";")) {
                        if (!statement.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
                            db.execSQL(statement);
                        }
                    }
                    db.setVersion(1);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // Assigned only after setup succeeds, so a setup that throws leaves database null and
            // the next call tries again.
            database = db;
        }
        return database;
    }

    private static String readSchema() {
        try (InputStream in = context.getAssets().open(SCHEMA_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the schema " + SCHEMA_ASSET, e);
        }
    }

    /**
     * Stores the record as a new row and returns its id. An id of 0 lets the database choose one.
     */
    static long insert(String table, Object record) {
        ContentValues values = values(table, record);
        Long id = values.getAsLong("id");
        // An id of 0 or less is removed so SQLite assigns the next rowid. A positive id is
        // inserted as given, and insertOrThrow throws if that row already exists.
        if (id != null && id <= 0) {
            values.remove("id");
        }
        return get().insertOrThrow(table, null, values);
    }

    static void update(String table, long id, Object record) {
        ContentValues values = values(table, record);
        values.remove("id");
        get().update(table, values, "id = ?", args(id));
    }

    /**
     * Updates the row whose key columns hold the record's values, or inserts one when none does;
     * returns the row's id.
     */
    static long save(String table, Object record, String... keys) {
        ContentValues values = values(table, record);
        // The id is dropped so an update never changes it and an insert lets SQLite choose one.
        values.remove("id");
        StringBuilder where = new StringBuilder();
        String[] whereArgs = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            where.append(i == 0 ? "" : " AND ").append(keys[i]).append(" = ?");
            // Key values come from the converted record, so a Date key compares as epoch
            // milliseconds and a flag as 0 or 1. For keys "type" and "text" the clause reads "type
            // = ? AND text = ?".
            whereArgs[i] = values.getAsString(keys[i]);
        }
        // If several rows match, only the lowest id is updated. A result of 0 from longFor means
        // no match, since SQLite assigns ids from 1.
        long id = longFor("SELECT id FROM " + table + " WHERE " + where + " ORDER BY id LIMIT 1", whereArgs);
        if (id > 0) {
            get().update(table, values, "id = ?", args(id));
            return id;
        }
        return get().insertOrThrow(table, null, values);
    }

    /**
     * Sets one column on the rows that match.
     */
    static void set(String table, String column, Object value, String where, Object... whereArgs) {
        ContentValues values = new ContentValues();
        // Passing null as the JSON makes put() convert maps and records itself instead of reading
        // them from a record's JSON.
        put(values, column, value, null);
        get().update(table, values, where, args(whereArgs));
    }

    static void delete(String table, String where, Object... whereArgs) {
        get().delete(table, where, args(whereArgs));
    }

    static <T> ArrayList<T> query(Class<T> type, String sql, Object... sqlArgs) {
        ArrayList<T> records = new ArrayList<>();
        Map<String, Field> fields = fields(type);
        try (Cursor cursor = get().rawQuery(sql, args(sqlArgs))) {
            while (cursor.moveToNext()) {
                records.add(RecordJson.fromJson(json(cursor, fields), type));
            }
        }
        return records;
    }

    /**
     * The first matching record, or the record's default (id 0) when none matches: the callers
     * read "id 0" as "not stored".
     */
    static <T> T first(Class<T> type, String sql, Object... sqlArgs) {
        // " LIMIT 1" is appended as it stands, so the caller's SQL must end where a LIMIT clause
        // can follow.
        ArrayList<T> records = query(type, sql + " LIMIT 1", sqlArgs);
        return records.isEmpty() ? empty(type) : records.get(0);
    }

    static <T> T empty(Class<T> type) {
        // An empty JSONObject leaves every field at RecordJson's default, which callers read as id
        // 0.
        return RecordJson.fromJson(new JSONObject(), type);
    }

    static long longFor(String sql, Object... sqlArgs) {
        try (Cursor cursor = get().rawQuery(sql, args(sqlArgs))) {
            // An empty result gives 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            // Booleans become "1" or "0" to match stored flags. A null argument becomes the text
            // "null" through String.valueOf.
            args[i] = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        }
        return args;
    }

    private static ContentValues values(String table, Object record) {
        Set<String> tableColumns = columns(table);
        JSONObject json = RecordJson.toJson(record);
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> entry : fields(record.getClass()).entrySet()) {
            // Fields with no column of the same name are skipped, so a record may carry more than
            // its table holds.
            if (!tableColumns.contains(entry.getKey())) {
                continue;
            }
            try {
                put(values, entry.getKey(), entry.getValue().get(record), json);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    private static void put(ContentValues values, String column, Object value, JSONObject json) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (json != null) {
            // Maps, lists and nested records are written as the JSON text of that field in the
            // record's JSON. A field the JSON lacks is stored as the text "null".
            values.put(column, String.valueOf(json.opt(column)));
        } else {
            // Without a record's JSON, a map becomes a JSONObject and anything else goes through
            // RecordJson.toJson.
            values.put(column, String.valueOf(value instanceof Map ? new JSONObject((Map<?, ?>) value) : RecordJson.toJson(value)));
        }
    }

    private static JSONObject json(Cursor cursor, Map<String, Field> fields) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field field = fields.get(cursor.getColumnName(i));
                // Columns with no matching field, and NULL cells, are left out of the JSON, so
                // RecordJson leaves those fields at their defaults.
                if (field == null || cursor.isNull(i)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    json.put(cursor.getColumnName(i), cursor.getString(i));
                } else if (type == float.class || type == double.class) {
                    json.put(cursor.getColumnName(i), cursor.getDouble(i));
                } else if (type.isPrimitive() || type == Date.class) {
                    // The field's Java type picks the getter. Remaining primitives, including 0 or
                    // 1 flags, and dates stored as epoch milliseconds are read as longs and handed
                    // on as numbers.
                    json.put(cursor.getColumnName(i), cursor.getLong(i));
                } else {
                    // Everything else was stored as JSON text and is parsed back into an object,
                    // array or value. Text that does not parse raises JSONException, which is
                    // rethrown below.
                    json.put(cursor.getColumnName(i), new JSONTokener(cursor.getString(i)).nextValue());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("A stored value is not valid JSON", e);
        }
        return json;
    }

    private static Map<String, Field> fields(Class<?> type) {
        Map<String, Field> fields = new HashMap<>();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            String name = field.getName();
            // The m is dropped only when an upper-case letter follows: mSubscriptionPlanId becomes
            // subscriptionPlanId, while a field named mode stays mode.
            if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
                name = Character.toLowerCase(name.charAt(1)) + name.substring(2);
            }
            // Lets values() read the record's non-public fields.
            field.setAccessible(true);
            fields.put(name, field);
        }
        return fields;
    }

    /**
     * Synchronized because the cache is a plain HashMap shared by all callers, and setContext
     * clears it under the same class lock.
     */
    private static synchronized Set<String> columns(String table) {
        Set<String> names = columns.get(table);
        if (names == null) {
            names = new HashSet<>();
            try (Cursor cursor = get().rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            }
            columns.put(table, names);
        }
        return names;
    }
}
