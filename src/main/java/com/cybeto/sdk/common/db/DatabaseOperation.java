/*
 * Work run against an open database; runInTransaction returns its result.
 */
package com.cybeto.sdk.common.db;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseOperation<T> {
    T execute(SQLiteDatabase db);
}
