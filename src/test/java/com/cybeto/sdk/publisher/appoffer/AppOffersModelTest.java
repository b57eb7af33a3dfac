/*
 * Plain JUnit tests showing how AppOffersModel diffs successive offer lists into added, removed
 * and changed offers. A listener records each change event in `events`. ids() flattens an offer
 * list into its concatenated IDs, so each assertion compares a short string such as "ab".
 */
package com.cybeto.sdk.publisher.appoffer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AppOffersModelTest {

    private final List<AppOffersModelEvent> events = new ArrayList<AppOffersModelEvent>();

    private static AppOffer offer(String id, AppOffer.State state) throws Exception {
        // Builds an offer with only an ID and a priority, so two offers built from the same ID
        // differ in nothing but state.
        return new DefaultAppOffer(new JSONObject().put("id", id).put("priority", 1), state);
    }

    private static String ids(List<AppOffer> offers) {
        StringBuilder sb = new StringBuilder();
        for (AppOffer offer : offers) {
            sb.append(offer.getId());
        }
        return sb.toString();
    }

    @Test
    public void newOffersAreComparedById() throws Exception {
        AppOffersModel model = new AppOffersModel();
        model.addAppOffersModelListener(new AppOffersModelListener() {
            @Override
            public void onAppOffersChange(AppOffersModelEvent event) {
                events.add(event);
            }
        });
        model.setAppOffers(Arrays.asList(offer("a", AppOffer.State.NOT_CONNECTED), offer("b", AppOffer.State.NOT_CONNECTED)));
        assertEquals("ab", ids(events.get(0).getAddedAppOffers()));

        // "a" keeps its ID but moves from NOT_CONNECTED to CONNECTED, so it is reported as
        // changed, not as removed and added. "b" is gone and "c" is new.
        model.setAppOffers(Arrays.asList(offer("a", AppOffer.State.CONNECTED), offer("c", AppOffer.State.NOT_CONNECTED)));
        AppOffersModelEvent event = events.get(1);
        assertEquals("c", ids(event.getAddedAppOffers()));
        assertEquals("b", ids(event.getRemovedAppOffers()));
        assertEquals("a", ids(event.getChangedAppOffers()));

        // Setting an identical list again fires no event, so the count stays at two.
        model.setAppOffers(Arrays.asList(offer("a", AppOffer.State.CONNECTED), offer("c", AppOffer.State.NOT_CONNECTED)));
        assertEquals(2, events.size());
    }
}
