/*
 * Base SQLiteOpenHelper that keeps the database name and version it was opened with, and runs
 * caller-supplied operations inside one transaction on the writable database.
 */
package com.cybeto.sdk.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public static final String ID_COLUMN = "_id";

    private final String name;
    private final int version;

    public DatabaseHelper(Context context, String name, int version) {
        // The null cursor factory makes SQLite use its default cursors.
        super(context, name, null, version);
        this.name = name;
        this.version = version;
    }

    /**
     * Runs the operation inside a single transaction on the writable database.
     */
    public synchronized <T> T runInTransaction(DatabaseOperation<T> operation) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            T result = operation.execute(db);
            // Reached only when execute returns without throwing; an exception skips it, so
            // endTransaction rolls the work back.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }
}
