package com.cybeto.sdk.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.cybeto.sdk.common.util.Preconditions;
import com.cybeto.sdk.common.util.Utils;

/**
 * Stores string values by key. Each row also keeps a SHA-1 hash of the value plus the salt in the
 * redherring column, so get can detect a value that was not written by put.
 */
public class KeyValueTable {

    private static final String KEY_COLUMN = "key";
    private static final String VALUE_COLUMN = "value";
    private static final String REDHERRING_COLUMN = "redherring";

    private static final String[] ALL_COLUMNS = { KEY_COLUMN, VALUE_COLUMN, REDHERRING_COLUMN };

    private final String tableName;
    private final String salt;

    public KeyValueTable(String tableName, String salt) {
        this.tableName = tableName;
        this.salt = salt;
    }

    public void put(SQLiteDatabase db, String key, String value) {
        // Null or empty values get no hash. get treats such values as valid without checking.
        String redherring = Utils.hasText(value) ? Utils.encodeToSha1(value + salt) : null;

        ContentValues values = new ContentValues();
        values.put(KEY_COLUMN, key);
        values.put(VALUE_COLUMN, value);
        values.put(REDHERRING_COLUMN, redherring);
        // Key is the primary key, so an existing row with the same key is replaced. A SQL failure
        // throws instead of returning -1.
        db.replaceOrThrow(tableName, null, values);
    }

    /**
     * Gets the value and its validity for the given key. If the tamperResistant
     * flag is set, the value is checked against the salted SHA-1 hash stored
     * along with it (as "redherring"); otherwise the validity is null.
     *
     * @param db database
     * @param key key
     * @param tamperResistant tamperResistant flag, set to true to verify
     * @return pair of value and validity, or null if not found
     */
    public Pair<String, Boolean> get(SQLiteDatabase db, String key, boolean tamperResistant) {
        Cursor cursor = db.query(tableName, ALL_COLUMNS, KEY_COLUMN + "=?",
                new String[] { key }, null, null, null);
        try {
            if (cursor != null) {
                boolean isOk = cursor.moveToFirst();
                if (isOk) {
                    // Keys are meant to be unique, so more than one matching row is rejected
                    // rather than picking one.
                    Preconditions.checkArgument(cursor.isLast(), "More than one row found");
                    String value = cursor.getString(cursor.getColumnIndexOrThrow(VALUE_COLUMN));
                    Boolean isValid = null;
                    if (tamperResistant) {
                        if (!Utils.hasText(value)) {
                            isValid = true;
                        } else {
                            String redHerring = cursor.getString(cursor.getColumnIndexOrThrow(REDHERRING_COLUMN));
                            // A missing hash, or a salt different from the one used by put, makes
                            // this false.
                            isValid = (Utils.encodeToSha1(value + salt)).equals(redHerring);
                        }
                    }

                    return new Pair<String, Boolean>(value, isValid);
                }
            }
        } finally {
            // The cursor is closed on every path, including the early return of the pair.
            if (cursor != null) cursor.close();
        }

        // Null here means no row exists for the key. A stored null value comes back as a pair with
        // a null first element.
        return null;
    }

    public void delete(SQLiteDatabase db, String key) {
        // String.valueOf turns a null key into the text "null", so it deletes a row with that key
        // instead of matching nothing.
        db.delete(tableName, KEY_COLUMN + " = ?", new String[] { String.valueOf(key) });
    }

    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + tableName + " (" +
                KEY_COLUMN + " TEXT PRIMARY KEY, " +
                VALUE_COLUMN + " TEXT, " +
                REDHERRING_COLUMN + " TEXT" +
                ")";
        db.execSQL(sql);
    }
}
