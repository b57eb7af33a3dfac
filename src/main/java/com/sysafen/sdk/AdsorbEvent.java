package com.sysafen.sdk;

import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;

/**
 * The analytics record of impressions and of the events that belong to them, written to the log.
 */
public class AdsorbEvent {
    private static final String TAG = "FGLSDK::AdsorbEvent";

    public static ImpressionTracker logImpression(String type, String network) {
        // With no value, the tracker's text leaves the value part out.
        return logImpression(type, network, null);
    }

    public static ImpressionTracker logImpression(String type, String network, String value) {
        ImpressionTracker tracker = new ImpressionTracker(type, network, value);
        Log.i(TAG, "logged " + tracker);
        return tracker;
    }

    public static void logEvent(ImpressionTracker tracker, String event) {
        logEvent(tracker, event, null);
    }

    /**
     * A null tracker logs the event without an impression.
     */
    public static void logEvent(ImpressionTracker tracker, String event, String detail) {
        // A null detail drops the parentheses, and a null tracker prints as "of null".
        Log.i(TAG, "event " + event + (detail == null ? "" : " (" + detail + ")") + " of " + tracker);
    }
}
