/*
 * Keeps the current offer list and diffs each replacement against it by id. setAppOffers sorts the
 * new list into added, removed and changed offers, stores a copy and notifies listeners with one
 * AppOffersModelEvent. getCurrentOrderedAppOffers filters the stored list into the connected group
 * or the not-connected group and orders it by descending priority. The list is replaced, never
 * mutated, so a list that was already returned stays unchanged.
 */
package com.cybeto.sdk.publisher.appoffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The publisher's current offers. Listeners hear of every new list that differs from the last.
 */
public class AppOffersModel {

    /**
     * Selects a half of the list: CONNECTED_ONLY or everything that is not CONNECTED.
     */
    public enum AppOffersState {
        NOT_CONNECTED_AND_PENDING_INSTALL,
        CONNECTED_ONLY
    }

    private List<AppOffer> appOffers = new ArrayList<AppOffer>();
    /**
     * A copy-on-write set lets a listener add or remove listeners during notification without a
     * ConcurrentModificationException. Adding the same listener twice registers it once.
     */
    private final CopyOnWriteArraySet<AppOffersModelListener> listeners = new CopyOnWriteArraySet<AppOffersModelListener>();

    public boolean hasAnyAppOffers() {
        return !appOffers.isEmpty();
    }

    /**
     * The offers in the given state, highest priority first.
     */
    public List<AppOffer> getCurrentOrderedAppOffers(AppOffersState state) {
        List<AppOffer> result = new ArrayList<AppOffer>();
        for (AppOffer appOffer : appOffers) {
            // Compares two booleans. With CONNECTED_ONLY only CONNECTED offers match; with the
            // other value NOT_CONNECTED and NOT_CONNECTED_PENDING_INSTALL offers match.
            if ((appOffer.getState() == AppOffer.State.CONNECTED) == (state == AppOffersState.CONNECTED_ONLY)) {
                result.add(appOffer);
            }
        }
        // Collections.sort is stable, so offers with equal priority keep their stored order.
        Collections.sort(result, new Comparator<AppOffer>() {
            @Override
            public int compare(AppOffer a, AppOffer b) {
                // Higher priority sorts first. For a with priority 5 and b with priority 2, the
                // result is 2 - 5 = -3, so a comes before b.
                return b.getPriority() - a.getPriority();
            }
        });
        return result;
    }

    public void addAppOffersModelListener(AppOffersModelListener listener) {
        listeners.add(listener);
    }

    public void removeAppOffersModelListener(AppOffersModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes the new offers; an offer whose state or server data differ from the one with its id
     * counts as changed.
     */
    public void setAppOffers(List<AppOffer> newAppOffers) {
        // Offers are keyed by id; if the old list repeats an id, the later offer wins.
        Map<String, AppOffer> old = new HashMap<String, AppOffer>();
        for (AppOffer appOffer : appOffers) {
            old.put(appOffer.getId(), appOffer);
        }
        List<AppOffer> added = new ArrayList<AppOffer>();
        List<AppOffer> changed = new ArrayList<AppOffer>();
        for (AppOffer appOffer : newAppOffers) {
            // Removing the match leaves only vanished ids in old, and those become the removed
            // list. If the new list repeats an id, the second copy finds nothing and counts as
            // added.
            AppOffer previous = old.remove(appOffer.getId());
            if (previous == null) {
                added.add(appOffer);
            } else if (previous.getState() != appOffer.getState()
                    || !String.valueOf(previous.toJson()).equals(String.valueOf(appOffer.toJson()))) {
                changed.add(appOffer);
            }
        }
        // Copies the list, so later edits to the caller's list do not reach the model.
        appOffers = new ArrayList<AppOffer>(newAppOffers);
        // An identical list, or one that only reorders the same offers, notifies no one.
        if (!added.isEmpty() || !old.isEmpty() || !changed.isEmpty()) {
            AppOffersModelEvent event = new AppOffersModelEvent(added, new ArrayList<AppOffer>(old.values()), changed);
            for (AppOffersModelListener listener : listeners) {
                listener.onAppOffersChange(event);
            }
        }
    }
}
