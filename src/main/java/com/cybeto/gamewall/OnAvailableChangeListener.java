package com.cybeto.gamewall;

/**
 * Callback interface used to notify changes of availability of app offers.
 */
public interface OnAvailableChangeListener {
	/**
	 * Called when the availability of app offers changes. 
	 * @param hasAppOffers  true if there is available offers, false otherwise.
	 */
	void onAvailableChange(boolean hasAppOffers);
}
