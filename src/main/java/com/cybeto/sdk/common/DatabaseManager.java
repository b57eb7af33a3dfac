/*
 * Opens the cybeto_sdk.db file at version 1 and, when the schema is created, makes the events and
 * key-value tables in it. The table objects hold no database of their own. Callers pass in the
 * SQLiteDatabase they get, as PreferenceStore does inside runInTransaction.
 */
package com.cybeto.sdk.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseHelper;
import com.cybeto.sdk.common.db.KeyValueTable;
import com.cybeto.sdk.common.event.EventsTable;

/**
 * The SDK's one SQLite file: the pending events and a tamper-checked key-value table.
 */
public class DatabaseManager extends DatabaseHelper {

    private static final String NAME = "cybeto_sdk.db";
    private static final int VERSION = 1;
    private static final String SALT = "b7c3f1e2-gamewall";

    /**
     * Built once per manager and handed out by the getters below.
     */
    private final EventsTable eventsTable = new EventsTable();
    private final KeyValueTable keyValueTable = new KeyValueTable("key_value", SALT);

    public DatabaseManager(Context context) {
        super(context, NAME, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        eventsTable.createTable(db);
        keyValueTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public EventsTable getEventsTable() {
        return eventsTable;
    }

    public KeyValueTable getKeyValueTable() {
        return keyValueTable;
    }
}
