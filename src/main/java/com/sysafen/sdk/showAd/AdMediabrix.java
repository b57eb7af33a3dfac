/*
 * Shows interstitials through the Mediabrix reward network class, which is first looked up by
 * name. init runs once per process: it installs a listener whose callbacks keep the static
 * interstitialReady flag current and report received, failed, showing and closed events through
 * the base class helpers. showAd opens an impression tracker for each attempt, then either asks
 * the network to show the ad or reports a failure at once. The tracker is cleared when the ad
 * closes or fails, and all of this state is static and shared by every caller.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.showRewarded.MediabrixRewardNetwork;

public class AdMediabrix extends AdShowBase {
    private static final String TAG = "FGLSDK::AdMediabrix";
    /**
     * Set true after the first init whatever its outcome, so a missing class or a failed setup is
     * not retried.
     */
    static Boolean isInitialized=false;
    static Boolean isReady=false;

    /**
     * Written only by the listener: true after the network reports an available ad, false after it
     * reports none.
     */
    static boolean interstitialReady=false;
    /**
     * Tracker for the current showAd attempt; null between attempts, and the listener logs display
     * results against it.
     */
    static ImpressionTracker impressionTracker = null;
    static MediabrixRewardNetwork.InterstitialAdListener listener = null;

    public static void init(Context myActivity){
        Log.d(TAG, "init: " + myActivity.getPackageName());
        adActivity=(Activity)myActivity;
        if (isInitialized==false){
            // Checked by name first, so the MediabrixRewardNetwork references below are only
            // reached when the class can be loaded.
            boolean doesMediabrixExist = AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.MediabrixRewardNetwork");
            if (doesMediabrixExist) {
                try {
                    listener = new MediabrixRewardNetwork.InterstitialAdListener() {
                        @Override
                        public void onAdAvailabilityChanged(boolean bIsAvailable) {
                            Log.d(TAG, "onAdAvailabilityChanged: " + bIsAvailable);
                            if (bIsAvailable) {
                                interstitialReady = true;
                                Log.d(TAG, "ad is ready");
                                adReceived(adActivity, "mediabrix");
                            } else {
                                // A no-fill report also closes out any pending impression as a
                                // display failure.
                                Log.d(TAG, "ad failed");
                                interstitialReady = false;
                                adFailed(adActivity, "mediabrix");
                                AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "No fill");
                                impressionTracker = null;
                            }
                        }

                        @Override
                        public void onAdShowing() {
                            Log.d(TAG, "ad showing");
                            // Called just before Ad is shown
                            adShowing(adActivity, "mediabrix");
                            AdsorbEvent.logEvent(impressionTracker, "ad_display_success");
                        }

                        @Override
                        public void onAdClosed() {
                            // Called after AD is closed
                            Log.d(TAG, "onAdClosed");
                            adSucceeded(adActivity, "mediabrix");
                            impressionTracker = null;
                        }
                    };
                    MediabrixRewardNetwork.setInterstitialAdListener(listener);
                    // If the network instance does not exist yet, no load is requested from here.
                    if (MediabrixRewardNetwork.getInstance()!=null) {
                        Log.d(TAG, "request interstitial");
                        MediabrixRewardNetwork.getInstance().loadInterstitialAd(adActivity);
                    } else {
                        Log.d(TAG, "Mediabrix not ready yet, will request interstitial when it is");
                    }
                    isReady = true;
                    Log.d(TAG,"ready");
                } catch (Exception ex) {
                    Log.e(TAG, "exception initializing Mediabrix interstitials:" + ex.toString());
                    ex.printStackTrace();
                } catch (Error er) {
                    // Catching Error as well covers linkage failures such as NoClassDefFoundError,
                    // so they are logged instead of propagating out of init.
                    Log.e(TAG, "error initializing Mediabrix interstitials:" + er.toString());
                    er.printStackTrace();
                }
            } else {
                Log.d(TAG, "not configured");
            }
            isInitialized=true;
        }
    }

    public static void showAd(Context myActivity) {
        Log.d(TAG, "showAd");
        if (isInitialized == false) {
            init(myActivity);
        }

        // A fresh tracker is created for every call, replacing any earlier one that was not yet
        // cleared.
        impressionTracker = AdsorbEvent.logImpression("interstitial", "mediabrix");

        adActivity=(Activity)myActivity;
        // Both the instance and an earlier availability report are required; otherwise the failure
        // is reported at once, without a load attempt.
        if ((MediabrixRewardNetwork.getInstance() != null) && (interstitialReady)) {
            MediabrixRewardNetwork.getInstance().showInterstitialAd(adActivity);
        } else {
            Log.d(TAG, "onAdFailedToLoad - Not Loaded");
            adFailed(adActivity, "mediabrix");
            AdsorbEvent.logEvent(impressionTracker, "ad_display_fail", "Not Loaded");
            impressionTracker = null;
        }
    }
}
