/*
 * Keeps pending tracking events as rows of JSON text in the events table, using the caller's
 * SQLiteDatabase for each call. addEvent serializes an event and inserts it. loadEvents reads
 * every row in id order and sets each event's sequence number from its row id, and deleteEvents
 * empties the table.
 */
package com.cybeto.sdk.common.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pending tracking events, one JSON row each; the row id is the event's sequence number.
 */
public class EventsTable {

    private static final String TABLE_NAME = "events";
    private static final String EVENT_COLUMN = "event";

    public void createTable(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never reuses an id, even after deleteEvents, so sequence
        // numbers keep rising.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                DatabaseHelper.ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                EVENT_COLUMN + " TEXT NOT NULL" +
                ")");
    }

    public void addEvent(SQLiteDatabase db, TrackingEvent event) {
        ContentValues values = new ContentValues();
        try {
            values.put(EVENT_COLUMN, event.toJson().toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // insertOrThrow raises SQLException rather than returning -1 when the row can't be added.
        db.insertOrThrow(TABLE_NAME, null, values);
    }

    /**
     * All pending events, oldest first.
     */
    public List<TrackingEvent> loadEvents(SQLiteDatabase db) {
        List<TrackingEvent> events = new ArrayList<TrackingEvent>();
        Cursor cursor = db.query(TABLE_NAME, new String[] { DatabaseHelper.ID_COLUMN, EVENT_COLUMN },
                null, null, null, null, DatabaseHelper.ID_COLUMN);
        try {
            while (cursor.moveToNext()) {
                TrackingEvent event = TrackingEvent.fromJson(new JSONObject(cursor.getString(1)));
                event.setSequenceNumber(cursor.getLong(0));
                events.add(event);
            }
        } catch (JSONException e) {
            // One row that can't be parsed fails the whole load.
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return events;
    }

    public void deleteEvents(SQLiteDatabase db) {
        // A null where clause deletes every row.
        db.delete(TABLE_NAME, null, null);
    }
}
