/*
 * Sends one batch of tracked events with the advertising id and user type; failures surface as any
 * exception thrown.
 */
package com.cybeto.sdk.common;

import com.cybeto.sdk.common.event.TrackingEvent;

import java.util.List;

/**
 * Sends tracked events to the backend.
 */
public interface EventSender {

    String getPlatform();

    boolean isTestMode();

    void sendEvents(List<TrackingEvent> events, String advertisingId, String userType) throws Exception;
}
