/*
 * Plain data record for one tracked event, holding the values EventTracker fills by position and
 * converting them to and from JSON. toJson writes each field under its own name. fromJson reads
 * the same names back through the full constructor, so its type value goes through the same
 * non-empty check as any other construction.
 */
package com.cybeto.sdk.common.event;

import com.cybeto.sdk.common.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvent {

    /**
     * Null until set from outside.
     */
    private Long sequenceNumber;

    /**
     * EventTracker stores 0 when offline, 1 when online without broadband, and 2 on broadband.
     */
    private int network;

    /**
     * Result of Utils.isRooted, taken once when the tracker was built.
     */
    private boolean rooted;

    /**
     * EventTracker uses System.currentTimeMillis at recording time.
     */
    private long timestamp;

    /**
     * EventTracker fills this with the event category name.
     */
    private String groupId;

    /**
     * Event type name; the full constructor requires it to be non-empty.
     */
    private String type;

    /**
     * Taken from the backend's getPlatform at recording time.
     */
    private String platform;

    /**
     * The advertising id the tracker was constructed with.
     */
    private String advertisingId;

    /**
     * EventTracker passes its recordEvent publisherId argument here, usually its publisher id or a
     * reward app id.
     */
    private String publisherId;

    /**
     * EventTracker passes its recordEvent advertiserId argument here, usually an app id or its
     * advertiser id.
     */
    private String advertiserId;

    /**
     * EventTracker always passes an empty string here, as it does for data and parameter6.
     */
    private String parameter5;

    private String data;

    /**
     * EventTracker fills this with its session id.
     */
    private String reportingId;

    /**
     * EventTracker fills this with its recipient id, not the id of the app an event is about.
     */
    private String appId;

    /**
     * The host app's versionName, or null when EventTracker could not read it.
     */
    private String appVersion;

    /**
     * EventTracker passes its SDK version string here.
     */
    private String lv;

    /**
     * Android release string from Build.VERSION.RELEASE.
     */
    private String osv;

    /**
     * Device model from Build.MODEL.
     */
    private String dm;

    /**
     * Reward points written as a decimal string by EventTracker, "0" for events without a reward.
     */
    private String parameter1;

    /**
     * Event message, or "true"/"false" for claim events.
     */
    private String parameter2;

    /**
     * Time to impression for impression events, 0 otherwise.
     */
    private long parameter3;

    /**
     * Declared-points slot; it carries the campaign id for impression events and 0 otherwise.
     */
    private long parameter4;

    private String parameter6;

    /**
     * Carries the preview URL for impression events and an empty string otherwise.
     */
    private String servingId;

    /**
     * For impression events this holds the campaign flight id.
     */
    private long campaignId;

    /**
     * Leaves every field at its default, with type null, and skips the non-empty check that the
     * full constructor applies.
     */
    public TrackingEvent() {
    }

    public TrackingEvent(int network, boolean rooted, long timestamp, String groupId, String type, String platform,
                      String advertisingId, String publisherId, String advertiserId, String parameter5,
                      String data, String reportingId, String appId, String appVersion, String lv,
                      String osv, String dm, String parameter1, String parameter2, long parameter3,
                      long parameter4, String parameter6, String servingId, long campaignId) {
        // Only type is checked, before any field is assigned; every other argument, including null
        // strings, is stored as given.
        Preconditions.checkNotEmpty(type, "type must not be empty");
        this.network = network;
        this.rooted = rooted;
        this.timestamp = timestamp;
        this.groupId = groupId;
        this.type = type;
        this.platform = platform;
        this.advertisingId = advertisingId;
        this.publisherId = publisherId;
        this.advertiserId = advertiserId;
        this.parameter5 = parameter5;
        this.data = data;
        this.reportingId = reportingId;
        this.appId = appId;
        this.appVersion = appVersion;
        this.lv = lv;
        this.osv = osv;
        this.dm = dm;
        this.parameter1 = parameter1;
        this.parameter2 = parameter2;
        this.parameter3 = parameter3;
        this.parameter4 = parameter4;
        this.parameter6 = parameter6;
        this.servingId = servingId;
        this.campaignId = campaignId;
    }

    public Long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Both constructors and fromJson leave the sequence number null, so this setter is the only
     * way to assign it.
     */
    public void setSequenceNumber(Long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public boolean getRooted() {
        return rooted;
    }

    public void setRooted(boolean rooted) {
        this.rooted = rooted;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getType() {
        return type;
    }

    /**
     * Setters do no checking, so setType can store null or an empty string after construction.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public String getParameter5() {
        return parameter5;
    }

    public void setParameter5(String parameter5) {
        this.parameter5 = parameter5;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getReportingId() {
        return reportingId;
    }

    public void setReportingId(String reportingId) {
        this.reportingId = reportingId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getParameter1() {
        return parameter1;
    }

    public void setParameter1(String parameter1) {
        this.parameter1 = parameter1;
    }

    public String getParameter2() {
        return parameter2;
    }

    public void setParameter2(String parameter2) {
        this.parameter2 = parameter2;
    }

    public long getParameter3() {
        return parameter3;
    }

    public void setParameter3(long parameter3) {
        this.parameter3 = parameter3;
    }

    public long getParameter4() {
        return parameter4;
    }

    public void setParameter4(long parameter4) {
        this.parameter4 = parameter4;
    }

    public String getParameter6() {
        return parameter6;
    }

    public void setParameter6(String parameter6) {
        this.parameter6 = parameter6;
    }

    public String getServingId() {
        return servingId;
    }

    public void setServingId(String servingId) {
        this.servingId = servingId;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null sequenceNumber or null string
     * field is left out of the output; fromJson then reads those keys back as null.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("sequenceNumber", sequenceNumber).put("network", network)
                .put("rooted", rooted).put("timestamp", timestamp).put("groupId", groupId).put("type", type)
                .put("platform", platform).put("advertisingId", advertisingId).put("publisherId", publisherId)
                .put("advertiserId", advertiserId).put("parameter5", parameter5).put("data", data)
                .put("reportingId", reportingId).put("appId", appId).put("appVersion", appVersion).put("lv", lv)
                .put("osv", osv).put("dm", dm).put("parameter1", parameter1).put("parameter2", parameter2)
                .put("parameter3", parameter3).put("parameter4", parameter4).put("parameter6", parameter6)
                .put("servingId", servingId).put("campaignId", campaignId);
    }

    /**
     * Reads an event written by toJson; the sequence number is left to the caller.
     */
    public static TrackingEvent fromJson(JSONObject json) {
        // A missing numeric key reads as 0 and a missing rooted as false; string keys use a null
        // fallback, so omitted strings come back as null rather than empty.
        return new TrackingEvent(json.optInt("network"), json.optBoolean("rooted"), json.optLong("timestamp"),
                json.optString("groupId", null), json.optString("type", null), json.optString("platform", null),
                json.optString("advertisingId", null), json.optString("publisherId", null),
                json.optString("advertiserId", null), json.optString("parameter5", null),
                json.optString("data", null), json.optString("reportingId", null), json.optString("appId", null),
                json.optString("appVersion", null), json.optString("lv", null), json.optString("osv", null),
                json.optString("dm", null), json.optString("parameter1", null), json.optString("parameter2", null),
                json.optLong("parameter3"), json.optLong("parameter4"), json.optString("parameter6", null),
                json.optString("servingId", null), json.optLong("campaignId"));
    }

    @Override
    public String toString() {
        // EventTracker and SendEventsOperation log events through this, so debug logs contain
        // every field, including the advertising id.
        return "TrackingEvent [sequenceNumber=" + sequenceNumber + ", network=" + network + ", rooted="
                + rooted + ", timestamp=" + timestamp + ", groupId=" + groupId + ", type=" + type
                + ", platform=" + platform + ", advertisingId=" + advertisingId + ", publisherId=" + publisherId
                + ", advertiserId=" + advertiserId + ", parameter5=" + parameter5
                + ", data=" + data + ", reportingId=" + reportingId + ", appId=" + appId + ", appVersion="
                + appVersion + ", lv=" + lv + ", osv=" + osv + ", dm=" + dm + ", parameter1="
                + parameter1 + ", parameter2=" + parameter2 + ", parameter3=" + parameter3
                + ", parameter4=" + parameter4 + ", parameter6=" + parameter6
                + ", servingId=" + servingId + ", campaignId=" + campaignId + "]";
    }
}
