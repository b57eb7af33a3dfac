/*
 * Declares the read-only view of one offered game that AppOffersModel filters, sorts and compares:
 * its id, name, icon by size, priority, state on this device and raw JSON.
 */
package com.cybeto.sdk.publisher.appoffer;

import org.json.JSONObject;

import java.net.URL;

/**
 * A game offered on the wall.
 */
public interface AppOffer {

    enum IconUrlSize {
        SMALL,
        LARGE
    }

    /**
     * AppOffersModel treats only CONNECTED as connected; both other values fall into the
     * not-connected group.
     */
    enum State {
        NOT_CONNECTED,
        NOT_CONNECTED_PENDING_INSTALL,
        CONNECTED
    }

    String getId();

    String getLocalizedName();

    URL getIconUrl(IconUrlSize size);

    int getPriority();

    State getState();

    boolean isShowGameWallTitle();

    JSONObject toJson();
}
