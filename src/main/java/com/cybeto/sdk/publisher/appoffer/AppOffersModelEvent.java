/*
 * Carries the three lists that AppOffersModel.setAppOffers computes and hands to each listener.
 * The added and changed lists hold offers from the new list; the removed list holds offers from
 * the previous one.
 */
package com.cybeto.sdk.publisher.appoffer;

import java.util.List;

/**
 * What a new list of offers added, removed and changed, compared by id.
 */
public class AppOffersModelEvent {

    private final List<AppOffer> added;
    private final List<AppOffer> removed;
    private final List<AppOffer> changed;

    /**
     * Keeps the lists passed in without copying them, and every listener receives the same event
     * object.
     */
    public AppOffersModelEvent(List<AppOffer> added, List<AppOffer> removed, List<AppOffer> changed) {
        this.added = added;
        this.removed = removed;
        this.changed = changed;
    }

    public List<AppOffer> getAddedAppOffers() {
        return added;
    }

    public List<AppOffer> getRemovedAppOffers() {
        return removed;
    }

    public List<AppOffer> getChangedAppOffers() {
        return changed;
    }
}
