package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.util.Log;

import com.sysafen.sdk.FGLReceiver;

/**
 * Shared state of the ad adapters, and what they tell the host app.
 */
public class AdShowBase {
    private static final String TAG = "FGLSDK::AdShowBase";

    protected static Activity adActivity;

    /**
     * Each network event becomes one host broadcast. The network name appears only in the log.
     */
    public static void adReceived(Activity activity, String network) {
        Log.d(TAG, "adReceived: " + network);
        FGLReceiver.onInterstitialAdsAvailable(activity);
    }

    public static void adFailed(Activity activity, String network) {
        Log.d(TAG, "adFailed: " + network);
        FGLReceiver.onInterstitialAdFailed(activity);
    }

    /**
     * Only logged; the host app hears nothing until the ad closes.
     */
    public static void adShowing(Activity activity, String network) {
        Log.d(TAG, "adShowing: " + network);
    }

    /**
     * The ad was shown and closed.
     */
    public static void adSucceeded(Activity activity, String network) {
        Log.d(TAG, "adSucceeded: " + network);
        FGLReceiver.onInterstitialAdDismissed(activity);
    }
}
