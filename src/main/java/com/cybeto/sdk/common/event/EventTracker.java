/*
 * Records SDK events in a local database and sends them to the backend in batches. Each track
 * method fixes the event type and category and calls recordEvent. recordEvent drops the event
 * unless tracking is enabled and its category is in the enabled set; otherwise it builds a
 * TrackingEvent and stores it in one transaction. flushIfNeeded loads the stored events and, when
 * the batch is full or the interval since the last send has passed, runs the send inside another
 * transaction. setEnabled and setEnabledCategories must be called first, because tracking starts
 * disabled with no categories. Whichever of setAdvertiserId or setPublisherId is called last
 * decides the user type and the recipient id.
 */
package com.cybeto.sdk.common.event;

import android.content.Context;
import android.os.Build;

import com.cybeto.sdk.common.DatabaseManager;
import com.cybeto.sdk.common.EventSender;
import com.cybeto.sdk.common.PreferenceStore;
import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.tracking.EventCategory;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;

import java.util.List;
import java.util.Set;

public class EventTracker {

    /**
     * Also used as the log tag by SendEventsOperation.
     */
    static final String TAG = EventTracker.class.getName();

    /**
     * Pending-event count at which flushIfNeeded sends regardless of the interval.
     */
    private static final int MAX_BATCH_SIZE = 100;

    /**
     * Each constant's name, via toString, becomes the event's type string.
     */
    private static enum EventType {
        CLIENT_EARN,
        CLIENT_EARN_FAILED,
        CLIENT_CLAIM,
        CLIENT_CLAIM_FAILED,
        CLIENT_SERVICE_CREATE_FAILED,
        CLIENT_SERVICE_FAILED,
        IMPRESSION,
        IMPRESSION_GW,
        IMPRESSION_GW_CLOSE,
        IMPRESSION_GW_BUTTON,
        IMPRESSION_APP,
        OPEN
    }

    /**
     * Sent by name with each batch; stays NONE until an advertiser or publisher id is set.
     */
    enum UserType {
        NONE,
        ADVERTISER,
        PUBLISHER
    }

    final DatabaseManager database;

    final EventSender backend;

    private final Context context;

    /**
     * Computed once in the constructor and copied into each recorded event.
     */
    private final boolean rooted;

    final PreferenceStore preferences;

    private boolean enabled;

    /**
     * Seconds. At the default of 0, any stored event is due on the next flush, since lastSend plus
     * 0 is normally not after the current time.
     */
    private int batchIntervalSeconds;

    private Set<EventCategory> enabledCategories;

    final String advertisingId;

    private String advertiserId;

    private String publisherId;

    private String sessionId;

    private String appVersion;

    private String sdkVersion;

    /**
     * Holds whichever of the advertiser or publisher id was set last; events carry it as appId.
     */
    private String recipientId;

    UserType userType = UserType.NONE;

    public EventTracker(Context context, DatabaseManager database, EventSender backend,
            PreferenceStore preferences, String advertisingId) {
        this.context = context;
        this.database = database;
        this.backend = backend;
        this.rooted = Utils.isRooted();
        this.preferences = preferences;
        this.advertisingId = advertisingId;
        try {
            // If the lookup fails, appVersion stays null and events carry no app version.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.debug(TAG, "Failed to get app version" + e.getMessage());
        }
        // Sent in each event's lv field.
        sdkVersion = "1.1.3";
    }

    public void setEnabledCategories(Set<EventCategory> enabledCategories) {
        this.enabledCategories = enabledCategories;
    }

    public void setBatchIntervalSeconds(int batchIntervalSeconds) {
        this.batchIntervalSeconds = batchIntervalSeconds;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
        this.userType = UserType.ADVERTISER;
        this.recipientId = advertiserId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
        this.userType = UserType.PUBLISHER;
        this.recipientId = publisherId;
    }

    /* Public methods */

    public void trackEarn(final Reward reward, long campaignId) {
        // Here the reward's app id fills the publisherId slot and this tracker's advertiser id
        // fills the advertiserId slot, the reverse of the claim events below.
        recordEvent(EventType.CLIENT_EARN.toString(), EventCategory.REWARD, reward.getAppId(), advertiserId, 0, reward.getBee7Points(), "", 0, "", campaignId);
    }

    public void trackEarnFailed(final Reward reward, String message, long campaignId) {
        recordEvent(EventType.CLIENT_EARN_FAILED.toString(), EventCategory.REWARD, reward.getAppId(), advertiserId, 0, reward.getBee7Points(), message, 0, "", campaignId);
    }

    public void trackClaim(final Reward reward, boolean didReward) {
        // didReward is passed as the message, so parameter2 reads "true" or "false".
        recordEvent(EventType.CLIENT_CLAIM.toString(), EventCategory.REWARD, publisherId, reward.getAppId(), 0, reward.getBee7Points(), String.valueOf(didReward), 0, "", reward.getCampaignId());
    }

    public void trackClaimFailed(final Reward reward, String message) {
        recordEvent(EventType.CLIENT_CLAIM_FAILED.toString(), EventCategory.REWARD, publisherId, reward.getAppId(), 0, reward.getBee7Points(), message, 0, "", reward.getCampaignId());
    }

    public void trackImpression(String appId, long timeToImpression, long campaignId, String previewUrl, long campaignFlightId) {
        // The campaignId argument goes in the declaredPoints slot and lands in parameter4, while
        // campaignFlightId becomes the event's campaignId and previewUrl its servingId.
        recordEvent(EventType.IMPRESSION.toString(), EventCategory.OFFERING, publisherId, appId, campaignId, 0, "", timeToImpression, previewUrl, campaignFlightId);
    }

    public void trackImpressionGateway() {
        recordEvent(EventType.IMPRESSION_GW.toString(), EventCategory.OFFERING, publisherId, advertiserId, 0, 0, "", 0, "", 0);
    }

    public void trackGatewayClose() {
        recordEvent(EventType.IMPRESSION_GW_CLOSE.toString(), EventCategory.OFFERING, publisherId, advertiserId, 0, 0, "", 0, "", 0);
    }

    public void trackGatewayButton() {
        recordEvent(EventType.IMPRESSION_GW_BUTTON.toString(), EventCategory.OFFERING, publisherId, advertiserId, 0, 0, "", 0, "", 0);
    }

    public void trackImpressionApp() {
        recordEvent(EventType.IMPRESSION_APP.toString(), EventCategory.OFFERING, publisherId, advertiserId, 0, 0, "", 0, "", 0);
    }

    public void trackOpen(String appId) {
        recordEvent(EventType.OPEN.toString(), EventCategory.OFFERING, publisherId, appId, 0, 0, "", 0, "", 0);
    }

    public void trackServiceCreateFailed(String message) {
        recordEvent(EventType.CLIENT_SERVICE_CREATE_FAILED.toString(), EventCategory.CLIENT_SERVICE, publisherId, "", 0, 0, message, 0, "", 0);
    }

    public void trackServiceFailed(String message) {
        recordEvent(EventType.CLIENT_SERVICE_FAILED.toString(), EventCategory.CLIENT_SERVICE, publisherId, "", 0, 0, message, 0, "", 0);
    }

    /* Private helpers */

    private void recordEvent(String type, EventCategory category, String publisherId, String advertiserId, long declaredPoints, int bee7Points, String message, long timeToImpression, String previewUrl, long campaignId) {
        // All three conditions must hold; a disabled tracker, a null category set or an unlisted
        // category drops the event silently.
        if (enabled && enabledCategories != null && enabledCategories.contains(category)) {
            // 0 = offline, 1 = online without broadband, 2 = broadband
            int network = Utils.isOnline(context) ? Utils.isBroadbandNetwork(context) ? 2 : 1 : 0;
            // Further mapping: bee7Points as a decimal string goes to parameter1, message to
            // parameter2, timeToImpression to parameter3 and declaredPoints to parameter4, while
            // parameter5, data and parameter6 get empty strings. An exception while building or
            // storing the event is only logged, and the event is not stored.
            try {
                // Positional mapping: the category name becomes groupId and the session id goes
                // to reportingId.
                enqueue(new TrackingEvent(network, rooted, System.currentTimeMillis(),
                        category.toString(), type, backend.getPlatform(), advertisingId, publisherId, advertiserId,
                        "", "", sessionId, recipientId, appVersion, sdkVersion, Build.VERSION.RELEASE,
                        Build.MODEL, String.valueOf(bee7Points), message, timeToImpression, declaredPoints, "", previewUrl, campaignId));
            } catch (Exception e) {
                Logger.debug(TAG, "Failed to add event: " + e.getMessage());
            }
        }
    }

    private void enqueue(TrackingEvent te) {
        database.runInTransaction(new AddEventOperation(this, te));
        Logger.debug(TAG, "Added event {0}", te);
    }

    /* Pending events queue and sending */

    /**
     * Sends the pending events when the batch is full or the batch interval
     * has passed since the last send.
     */
    public void flushIfNeeded() {
        // Loading runs as its own transaction; the send reloads the events, so any added in
        // between are included.
        List<TrackingEvent> eventsBuffer = database.runInTransaction(new LoadEventsOperation(this));
        if (eventsBuffer != null) {
            // The product fits an int only while batchIntervalSeconds is at most 2147483; for
            // example, 300 seconds gives 300000 ms.
            int interval = batchIntervalSeconds * 1000;
            // In test mode the configured interval is ignored and a fixed one minute applies.
            if (backend.isTestMode()) {
                // Shorter interval in test mode
                interval = 60000;
            }

            long lastSend = preferences.getLastEventsSendTime();
            // Example: with 40 events, lastSend 1000000 and interval 300000, sending waits until
            // the clock reaches 1300000; with 100 or more events it sends at once.
            boolean sendNow =
                (eventsBuffer.size() >= MAX_BATCH_SIZE || (lastSend + interval) <= System.currentTimeMillis());
            // The send result is not used here; a failed send leaves the events for the next
            // flush.
            if (sendNow) sendPendingEvents();
        }
    }

    private boolean sendPendingEvents() {
        return database.runInTransaction(new SendEventsOperation(this));
    }
}
