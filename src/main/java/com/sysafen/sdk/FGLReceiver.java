package com.sysafen.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Tells the host app of SDK events by broadcast. The action is ACTION_PREFIX and the name of the
 * FGLEventListener callback; FGLConnector turns it back into that call.
 */
public class FGLReceiver {

    /**
     * Renaming this prefix or an FGLEventListener method breaks FGLConnector's match between
     * actions and callbacks.
     */
    public static final String ACTION_PREFIX = "com.sysafen.";
    /**
     * FGLConnector.dispatch reads these extra names, so both sides must use the same keys.
     */
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_FILTER_NAME = "filterName";

    public static void onVirtualCurrencyGranted(Activity activity, int amount) {
        send(activity, new Intent(ACTION_PREFIX + "onVirtualCurrencyGranted").putExtra(EXTRA_AMOUNT, amount));
    }

    public static void onInterstitialAdsAvailable(Activity activity) {
        send(activity, new Intent(ACTION_PREFIX + "onInterstitialAdsAvailable"));
    }

    public static void onInterstitialAdFailed(Activity activity) {
        send(activity, new Intent(ACTION_PREFIX + "onInterstitialAdFailed"));
    }

    public static void onInterstitialAdDismissed(Activity activity) {
        send(activity, new Intent(ACTION_PREFIX + "onInterstitialAdDismissed"));
    }

    private static void send(Activity activity, Intent intent) {
        // setPackage keeps the broadcast inside this app, which FGLConnector's unexported receiver
        // needs from API 33.
        activity.sendBroadcast(intent.setPackage(activity.getPackageName()));
    }
}
