/*
 * Loads the stored events and posts them to the backend with the advertising id and user type.
 * Only after a successful post does it delete them and record the send time in preferences. A
 * backend exception is caught and returns false, so the events stay stored for a later flush.
 */
package com.cybeto.sdk.common.event;

import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.db.DatabaseOperation;
import com.cybeto.sdk.common.util.Logger;

import java.util.List;

class SendEventsOperation implements DatabaseOperation<Boolean> {

    final EventTracker tracker;

    SendEventsOperation(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public Boolean execute(SQLiteDatabase db) {
        List<TrackingEvent> newEvents = tracker.database.getEventsTable().loadEvents(db);

        Logger.debug(EventTracker.TAG, "Sending events to backend...");
        if (Logger.isDebugLevel()) {
            Logger.debug(EventTracker.TAG, "* Got {0} new events", newEvents.size());
            for (TrackingEvent event : newEvents) {
                Logger.debug(EventTracker.TAG, "* {0}", event);
            }
        }
        // An empty queue returns false before any backend call, so the last send time stays
        // unchanged.
        if (newEvents.size() == 0) {
            Logger.debug(EventTracker.TAG, "Not sending events; no new events");
            return false;
        }

        try {
            tracker.backend.sendEvents(newEvents, tracker.advertisingId, tracker.userType.toString());
            // Deleting only after the post means an exception from sendEvents leaves every loaded
            // event in the table.
            tracker.database.getEventsTable().deleteEvents(db);
            tracker.preferences.setLastEventsSendTime(System.currentTimeMillis());
            Logger.debug(EventTracker.TAG, "* New events deleted");
            Logger.debug(EventTracker.TAG, "Events sent successfully");
        } catch (Exception e) {
            Logger.warn(EventTracker.TAG, e, "Did not send events to backend");
            return false;
        }
        return true;
    }
}
