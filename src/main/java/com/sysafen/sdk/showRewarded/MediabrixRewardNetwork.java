/*
 * Wraps a MediabrixAds object created with this object as its listener. It forwards the loaded,
 * shown and closed callbacks to one static InterstitialAdListener. The instance and listener are
 * static and shared, so the newest network whose SDK reports ready becomes the instance. Callbacks
 * that arrive while no listener is set are dropped.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.util.Log;

import com.mediabrix.ads.MediabrixAds;

/**
 * The Mediabrix ad network. getInstance() stays null until a network was created and its ad SDK is
 * ready; then, when an interstitial listener is set, it requests an interstitial.
 */
public class MediabrixRewardNetwork implements MediabrixAds.Listener {
    private static final String TAG = "FGLSDK::MediabrixRewardNetwork";

    private static MediabrixRewardNetwork instance;
    /**
     * Static, so it can be set before any network exists; onReady then starts a load at once.
     */
    private static InterstitialAdListener interstitialAdListener;

    private final Activity activity;
    private final MediabrixAds ads;

    public interface InterstitialAdListener {
        void onAdAvailabilityChanged(boolean isAvailable);

        void onAdShowing();

        void onAdClosed();
    }

    public MediabrixRewardNetwork(Activity activity) {
        this.activity = activity;
        this.ads = new MediabrixAds(this);
    }

    public static MediabrixRewardNetwork getInstance() {
        return instance;
    }

    public static void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void loadInterstitialAd(Activity activity) {
        Log.d(TAG, "loadInterstitialAd");
        ads.load();
    }

    public void showInterstitialAd(Activity activity) {
        Log.d(TAG, "showInterstitialAd");
        ads.show(activity);
    }

    @Override
    public void onReady() {
        instance = this;
        if (interstitialAdListener != null) {
            // If the listener is set only after onReady, nothing loads until loadInterstitialAd is
            // called explicitly.
            loadInterstitialAd(activity);
        }
    }

    @Override
    public void onAdLoaded(boolean filled) {
        if (interstitialAdListener != null) {
            // A load that was not filled reports false, so the listener learns that no ad is
            // available.
            interstitialAdListener.onAdAvailabilityChanged(filled);
        }
    }

    @Override
    public void onAdShown() {
        if (interstitialAdListener != null) {
            interstitialAdListener.onAdShowing();
        }
    }

    @Override
    public void onAdClosed() {
        if (interstitialAdListener != null) {
            interstitialAdListener.onAdClosed();
        }
    }
}
