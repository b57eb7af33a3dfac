/*
 * Reads the pending events from the tracker's events table inside a transaction;
 * EventTracker.flushIfNeeded uses the list only to decide whether a send is due.
 */
package com.cybeto.sdk.common.event;

import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseOperation;

import java.util.List;

class LoadEventsOperation implements DatabaseOperation<List<TrackingEvent>> {

    final EventTracker tracker;

    LoadEventsOperation(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public List<TrackingEvent> execute(SQLiteDatabase db) {
        return tracker.database.getEventsTable().loadEvents(db);
    }
}
