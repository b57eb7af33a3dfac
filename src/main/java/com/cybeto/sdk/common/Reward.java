/*
 * Parses one reward from a server JSON object. appId, virtualCurrencyAmount and both icon
 * addresses are required, and a missing one throws JSONException. bee7Points and campaignId
 * default to 0, and a malformed icon address throws MalformedURLException.
 */
package com.cybeto.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A reward claimed from the server.
 */
public class Reward {

    public enum IconUrlSize {
        SMALL,
        LARGE
    }

    private final String appId;
    private final int virtualCurrencyAmount;
    private final int bee7Points;
    private final long campaignId;
    private final URL iconUrlSmall;
    private final URL iconUrlLarge;

    /**
     * Parsing stops at the first missing field, so no partial Reward is ever made.
     */
    public Reward(JSONObject json) throws JSONException, MalformedURLException {
        appId = json.getString("appId");
        virtualCurrencyAmount = json.getInt("virtualCurrencyAmount");
        bee7Points = json.optInt("bee7Points");
        campaignId = json.optLong("campaignId");
        iconUrlSmall = new URL(json.getString("iconSmall"));
        iconUrlLarge = new URL(json.getString("iconLarge"));
    }

    public String getAppId() {
        return appId;
    }

    public int getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    public int getBee7Points() {
        return bee7Points;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public URL getIconUrl(IconUrlSize size) {
        // Any size but LARGE, null included, gives the small icon.
        return size == IconUrlSize.LARGE ? iconUrlLarge : iconUrlSmall;
    }

    @Override
    public String toString() {
        // The icon addresses are left out of the text.
        return "Reward [appId=" + appId + ", virtualCurrencyAmount=" + virtualCurrencyAmount + ", bee7Points="
                + bee7Points + ", campaignId=" + campaignId + "]";
    }
}
