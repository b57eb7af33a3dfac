/*
 * Stores one TrackingEvent through the tracker's events table; EventTracker.enqueue hands it to
 * runInTransaction, so the insert commits as one unit, or rolls back on an exception.
 */
package com.cybeto.sdk.common.event;

import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseOperation;

class AddEventOperation implements DatabaseOperation<Void> {

    final EventTracker tracker;
    final TrackingEvent event;

    AddEventOperation(EventTracker tracker, TrackingEvent event) {
        this.tracker = tracker;
        this.event = event;
    }

    @Override
    public Void execute(SQLiteDatabase db) {
        tracker.database.getEventsTable().addEvent(db, event);
        return null;
    }
}
