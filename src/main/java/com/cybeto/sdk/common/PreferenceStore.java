package com.cybeto.sdk.common;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.cybeto.sdk.common.db.DatabaseOperation;

/**
 * SDK settings kept in the database's key-value table and read tamper-resistant.
 */
public class PreferenceStore {

    private static final String LAST_EVENTS_SEND_TIME = "lastEventsSendTime";

    private final DatabaseManager database;

    public PreferenceStore(DatabaseManager database) {
        this.database = database;
    }

    /**
     * The time of the last events send, or 0 when it is unset, unreadable or fails the tamper check.
     */
    public long getLastEventsSendTime() {
        Pair<String, Boolean> value = database.runInTransaction(new DatabaseOperation<Pair<String, Boolean>>() {
            @Override
            public Pair<String, Boolean> execute(SQLiteDatabase db) {
                // The pair holds the stored text and whether it passed the check. A missing row or
                // a failed check reads as 0.
                return database.getKeyValueTable().get(db, LAST_EVENTS_SEND_TIME, true);
            }
        });
        if (value == null || !value.second) {
            return 0;
        }
        try {
            // Text that is not a number, such as "" or "abc", also reads as 0, the same as never
            // sent.
            return Long.parseLong(value.first);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setLastEventsSendTime(final long time) {
        database.runInTransaction(new DatabaseOperation<Void>() {
            @Override
            public Void execute(SQLiteDatabase db) {
                // Stored as decimal text; for example, 12345 is stored as "12345".
                database.getKeyValueTable().put(db, LAST_EVENTS_SEND_TIME, String.valueOf(time));
                return null;
            }
        });
    }
}
