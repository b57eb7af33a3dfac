/*
 * Connects a Unity game to the FGLConnector ad layer: initialize starts the connector and installs
 * one listener that turns each event it handles into a UnitySendMessage call. Each call addresses
 * the Unity object named in mMessageTarget. The method name is Adsorb plus the listener method
 * name with a capital On plus Callback. The argument is the filter name, the granted amount as
 * text, or an empty string. initialize, pause and resume also broadcast host-app intents from the
 * given activity, for receivers registered on those action names.
 */
package com.sysafen.unityconnector;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sysafen.connector.FGLConnector;
import com.sysafen.connector.FGLEventListener;
import com.unity3d.player.UnityPlayer;

public class FGLUnityConnector {
    private static final String CLASS_TAG = "FGLUnityConnector";
    /**
     * Only written to the log during initialize.
     */
    private static final String UNITY_CONNECTOR_VERSION = "1.4.3";

    /**
     * Name of the Unity object that receives every callback; until setMessageTarget is called,
     * messages go to an object named _undefined_.
     */
    private static String mMessageTarget = "_undefined_";

    public static void initialize(final Activity activity) {
        Log.d(CLASS_TAG, "initialize Unity connector version " + UNITY_CONNECTOR_VERSION);
        // The connector is initialized before the listener is attached. Callbacks read
        // mMessageTarget when they fire, so the target only needs to be set before events arrive.
        FGLConnector.initialize(activity);

        // Every callback below follows one pattern: log, send, and catch any exception from
        // UnitySendMessage, so that it is logged with its stack trace instead of escaping into the
        // connector.
        FGLConnector.setListener(new FGLEventListener() {
            @Override
            public void onInterstitialAdsAvailable() {
                Log.d(CLASS_TAG, "onInterstitialAdsAvailable");
                try {
                    // Interstitial events carry no data, so an empty string is sent as the message
                    // argument.
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnInterstitialAdsAvailableCallback", "");
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onInterstitialAdDismissed() {
                Log.d(CLASS_TAG, "onInterstitialAdDismissed");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnInterstitialAdDismissedCallback", "");
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onInterstitialAdFailed() {
                Log.d(CLASS_TAG, "onInterstitialAdFailed");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnInterstitialAdFailedCallback", "");
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }

            // Rewarded events come in three families, Success, Helper and Neutral. Each family has
            // ready, unavailable, dismissed, failed and granted callbacks, and the filter name the
            // connector supplies is sent unchanged as the argument.
            public void onSuccessRewardedAdReady(String filterName) {
                Log.d(CLASS_TAG, "onSuccessRewardedAdReady for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnSuccessRewardedAdReadyCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onSuccessRewardedAdUnavailable(String filterName) {
                Log.d(CLASS_TAG, "onSuccessRewardedAdUnavailable for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnSuccessRewardedAdUnavailableCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onSuccessRewardedAdDismissed(String filterName) {
                Log.d(CLASS_TAG, "onSuccessRewardedAdDismissed for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnSuccessRewardedAdDismissedCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onSuccessRewardedAdFailed(String filterName) {
                Log.d(CLASS_TAG, "onSuccessRewardedAdFailed for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnSuccessRewardedAdFailedCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            // A grant carries only the filter name; no reward amount is part of this message.
            public void onSuccessRewardGranted(String filterName) {
                Log.d(CLASS_TAG, "onSuccessRewardGranted for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnSuccessRewardGrantedCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }

            // Helper callbacks mirror the success ones and target the same object, with Helper in
            // each Unity method name.
            public void onHelperRewardGranted(String filterName) {
                Log.d(CLASS_TAG, "onHelperRewardGranted for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnHelperRewardGrantedCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onHelperRewardedAdReady(String filterName) {
                Log.d(CLASS_TAG, "onHelperRewardedAdReady for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnHelperRewardedAdReadyCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            // Ready and unavailable arrive as separate messages carrying the same filter name, so
            // the Unity side must combine both to know the current availability of a filter.
            public void onHelperRewardedAdUnavailable(String filterName) {
                Log.d(CLASS_TAG, "onHelperRewardedAdUnavailable for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnHelperRewardedAdUnavailableCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onHelperRewardedAdDismissed(String filterName) {
                Log.d(CLASS_TAG, "onHelperRewardedAdDismissed for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnHelperRewardedAdDismissedCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onHelperRewardedAdFailed(String filterName) {
                Log.d(CLASS_TAG, "onHelperRewardedAdFailed for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnHelperRewardedAdFailedCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }

            // Neutral callbacks follow the same pattern, with Neutral in the Unity method names.
            public void onNeutralRewardedAdReady(String filterName) {
                Log.d(CLASS_TAG, "onNeutralRewardedAdReady for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnNeutralRewardedAdReadyCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onNeutralRewardedAdUnavailable(String filterName) {
                Log.d(CLASS_TAG, "onNeutralRewardedAdUnavailable for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnNeutralRewardedAdUnavailableCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onNeutralRewardedAdDismissed(String filterName) {
                Log.d(CLASS_TAG, "onNeutralRewardedAdDismissed for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnNeutralRewardedAdDismissedCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onNeutralRewardedAdFailed(String filterName) {
                Log.d(CLASS_TAG, "onNeutralRewardedAdFailed for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnNeutralRewardedAdFailedCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onNeutralRewardGranted(String filterName) {
                Log.d(CLASS_TAG, "onNeutralRewardGranted for filter '" + filterName + "'");
                try {
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnNeutralRewardGrantedCallback", filterName);
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }

            public void onVirtualCurrencyGranted(int amount) {
                Log.d(CLASS_TAG, "onVirtualCurrencyGranted, amount: " + amount);
                try {
                    // UnitySendMessage takes a string argument, so the amount is sent as its
                    // decimal text; for example 25 becomes "25", which the Unity side must parse
                    // back.
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnVirtualCurrencyGrantedCallback", Integer.toString(amount));
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
            public void onShowMoreGamesDismissed() {
                Log.d(CLASS_TAG, "onShowMoreGamesDismissed");
                try {
                    // Like the interstitial events, this one sends an empty string.
                    UnityPlayer.UnitySendMessage(mMessageTarget, "AdsorbOnShowMoreGamesDismissedCallback", "");
                } catch (Exception e) {
                    Log.d(CLASS_TAG, "exception calling Unity back: " + e.toString());
                    e.printStackTrace();
                }
            }
        });

        // The broadcast is skipped for a null activity; the connector's initialize call above has
        // already received that activity either way.
        if (activity!=null) {
            activity.sendBroadcast(new Intent("com.sysafen.HOSTAPP_INITIALIZE"));
        }
    }

    /**
     * Takes effect for the next callback, since each one reads the field at send time; the name
     * must match a Unity object that defines the callback methods.
     */
    public static void setMessageTarget(String messageTarget) {
        mMessageTarget = messageTarget;
    }

    /**
     * Only broadcasts the pause action and calls the connector directly nowhere, so pausing
     * depends on receivers registered for that action.
     */
    public static void pause(Activity activity) {
        Log.d(CLASS_TAG, "pause");

        if (activity!=null) {
            activity.sendBroadcast(new Intent("com.sysafen.HOSTAPP_PAUSE"));
        }
    }

    /**
     * Mirrors pause with the resume action; for a null activity, both calls do nothing beyond
     * logging.
     */
    public static void resume(Activity activity) {
        Log.d(CLASS_TAG, "resume");

        if (activity!=null) {
            activity.sendBroadcast(new Intent("com.sysafen.HOSTAPP_RESUME"));
        }
    }
}
