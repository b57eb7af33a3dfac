/*
 * Robolectric tests for EventTracker: which events it records, when it sends them, and what
 * happens when sending fails. setUp wires the tracker to a real DatabaseManager and
 * PreferenceStore and to a fake EventSender. That sender collects into `sent`, or throws while
 * `failSend` is set, and reports `testMode` as it stands at each call. Only the OFFERING category
 * is enabled, with a 300-second batch interval. pending() counts stored events through
 * LoadEventsOperation. The last test checks that PreferenceStore and KeyValueTable detect values
 * changed directly in SQLite.
 */
package com.cybeto.sdk.common.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cybeto.sdk.common.DatabaseManager;
import com.cybeto.sdk.common.EventSender;
import com.cybeto.sdk.common.PreferenceStore;
import com.cybeto.sdk.common.db.KeyValueTable;
import com.cybeto.sdk.common.tracking.EventCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    /**
     * Holds every event the fake sender accepted, in the order the tracker handed them over.
     */
    private final List<TrackingEvent> sent = new ArrayList<TrackingEvent>();
    private boolean failSend;
    /**
     * Read on every isTestMode call, so a test can flip it between two flushes.
     */
    private boolean testMode;
    private DatabaseManager database;
    private PreferenceStore preferences;
    private EventTracker tracker;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        database = new DatabaseManager(context);
        preferences = new PreferenceStore(database);
        tracker = new EventTracker(context, database, new EventSender() {
            @Override
            public String getPlatform() {
                return "Android";
            }

            @Override
            public boolean isTestMode() {
                return testMode;
            }

            @Override
            public void sendEvents(List<TrackingEvent> events, String advertisingId, String userType) throws Exception {
                if (failSend) {
                    throw new IOException("server down");
                }
                sent.addAll(events);
            }
        }, preferences, "ad-id");
        tracker.setEnabled(true);
        // categoryNotEnabledRecordsNothing relies on trackServiceFailed falling outside OFFERING
        // and trackImpressionGateway falling inside it.
        tracker.setEnabledCategories(EnumSet.of(EventCategory.OFFERING));
        // 300 seconds is 300000 ms, the offset used in fullBatchOrPassedIntervalSends to make the
        // interval count as passed.
        tracker.setBatchIntervalSeconds(300);
    }

    /**
     * Loading does not remove events. failedSendKeepsTheEvents counts one event here and later
     * still sends it.
     */
    private int pending() {
        return database.runInTransaction(new LoadEventsOperation(tracker)).size();
    }

    @Test
    public void categoryNotEnabledRecordsNothing() {
        tracker.trackServiceFailed("boom");
        assertEquals(0, pending());
        tracker.trackImpressionGateway();
        assertEquals(1, pending());
    }

    @Test
    public void fullBatchOrPassedIntervalSends() {
        // With the last send time set to now, the interval cannot have passed, so only the batch
        // size can trigger a send.
        preferences.setLastEventsSendTime(System.currentTimeMillis());
        for (int i = 0; i < 99; i++) {
            tracker.trackOpen("app" + i);
        }
        // 99 stored events are not enough to send.
        tracker.flushIfNeeded();
        assertEquals(0, sent.size());
        tracker.trackOpen("app99");
        // The 100th event fills the batch, and all 100 go out in one flush.
        tracker.flushIfNeeded();
        assertEquals(100, sent.size());
        // Events are sent oldest first, and the value given to trackOpen comes back from
        // getAdvertiserId.
        assertEquals("app0", sent.get(0).getAdvertiserId());
        assertEquals(0, pending());

        tracker.trackOpen("late");
        // A single new event with the interval not passed stays stored.
        tracker.flushIfNeeded();
        assertEquals(100, sent.size());
        // Moving the last send time 300000 ms back makes the 300-second interval count as passed,
        // so the one waiting event is sent.
        preferences.setLastEventsSendTime(System.currentTimeMillis() - 300000);
        tracker.flushIfNeeded();
        assertEquals(101, sent.size());
    }

    @Test
    public void testModeSendsAfterAMinute() {
        // 60000 ms is under the 300-second interval, so in normal mode the event waits. In test
        // mode, one minute is enough for it to be sent.
        preferences.setLastEventsSendTime(System.currentTimeMillis() - 60000);
        tracker.trackOpen("app");
        tracker.flushIfNeeded();
        assertEquals(0, sent.size());
        testMode = true;
        tracker.flushIfNeeded();
        assertEquals(1, sent.size());
    }

    @Test
    public void failedSendKeepsTheEvents() {
        failSend = true;
        tracker.trackOpen("app");
        // No send time was stored yet, so the interval counts as passed and the flush attempts a
        // send, which throws.
        tracker.flushIfNeeded();
        assertEquals(1, pending());
        // A failed send stores no send time, so the next flush tries again at once.
        assertEquals(0, preferences.getLastEventsSendTime());

        failSend = false;
        tracker.flushIfNeeded();
        assertEquals(1, sent.size());
        assertEquals(0, pending());
        assertTrue(preferences.getLastEventsSendTime() > 0);
    }

    @Test
    public void tamperedValuesFailTheCheck() {
        preferences.setLastEventsSendTime(1234);
        assertEquals(1234, preferences.getLastEventsSendTime());
        SQLiteDatabase db = database.getWritableDatabase();
        // Rewrites every row of key_value directly, bypassing the store, so the value no longer
        // matches what the store wrote.
        db.execSQL("UPDATE key_value SET value = ?", new Object[] { "99" });
        // A value that fails the check reads as 0, not as 99.
        assertEquals(0, preferences.getLastEventsSendTime());

        KeyValueTable table = database.getKeyValueTable();
        table.put(db, "empty", "");
        // An empty value stored through the table still passes the check reported in `second`.
        assertTrue(table.get(db, "empty", true).second);
        table.put(db, "text", "abc");
        // Clearing the redherring column of one row is enough for the check in `second` to fail on
        // read.
        db.execSQL("UPDATE key_value SET redherring = NULL WHERE key = ?", new Object[] { "text" });
        assertFalse(table.get(db, "text", true).second);
    }
}
