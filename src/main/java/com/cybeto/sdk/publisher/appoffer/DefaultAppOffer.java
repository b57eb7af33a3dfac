/*
 * Reads an offer's fields straight from the server's JSON object, with lenient defaults, and pairs
 * them with a device state fixed at construction. The state is the only part not taken from the
 * JSON.
 */
package com.cybeto.sdk.publisher.appoffer;

import org.json.JSONObject;

import java.net.URL;

/**
 * An offer as the server describes it, in the state it has on this device.
 */
public class DefaultAppOffer implements AppOffer {

    private final JSONObject json;
    private final State state;

    public DefaultAppOffer(JSONObject json, State state) {
        this.json = json;
        this.state = state;
    }

    @Override
    public String getId() {
        // optString yields an empty string when id is missing, so all offers without an id share
        // one key in AppOffersModel's map.
        return json.optString("id");
    }

    @Override
    public String getLocalizedName() {
        return json.optString("name");
    }

    @Override
    public URL getIconUrl(IconUrlSize size) {
        try {
            // A missing key or a malformed URL gives null instead of an exception. LARGE reads
            // iconLarge; any other size reads iconSmall.
            return new URL(json.getString(size == IconUrlSize.LARGE ? "iconLarge" : "iconSmall"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getPriority() {
        // A missing or non-numeric priority counts as 0.
        return json.optInt("priority");
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public boolean isShowGameWallTitle() {
        // A missing flag counts as true.
        return json.optBoolean("showGameWallTitle", true);
    }

    @Override
    public JSONObject toJson() {
        // Returns the held object itself, so changes made through it alter this offer and its id
        // and priority.
        return json;
    }

    @Override
    public String toString() {
        return "AppOffer [id=" + getId() + ", state=" + state + "]";
    }
}
