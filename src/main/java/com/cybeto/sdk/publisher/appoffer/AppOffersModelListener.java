/*
 * Receives one AppOffersModelEvent from AppOffersModel each time a new offer list differs from the
 * stored one.
 */
package com.cybeto.sdk.publisher.appoffer;

public interface AppOffersModelListener {

    void onAppOffersChange(AppOffersModelEvent event);
}
