/*
 * Lists the callbacks that FGLConnector can deliver. FGLConnector derives its broadcast actions
 * from these method names, so renaming a method changes its action. Every method takes no
 * argument, a String or an int, the three shapes that dispatch supports.
 */
package com.sysafen.connector;

/**
 * What the SDK tells the host app; FGLConnector calls it on the main thread.
 */
public interface FGLEventListener {

    void onInterstitialAdsAvailable();

    void onInterstitialAdDismissed();

    void onInterstitialAdFailed();

    /**
     * The String methods receive the broadcast's EXTRA_FILTER_NAME, which is null when the extra
     * is missing.
     */
    void onSuccessRewardedAdReady(String filterName);

    void onSuccessRewardedAdUnavailable(String filterName);

    void onSuccessRewardedAdDismissed(String filterName);

    void onSuccessRewardedAdFailed(String filterName);

    void onSuccessRewardGranted(String filterName);

    void onHelperRewardGranted(String filterName);

    void onHelperRewardedAdReady(String filterName);

    void onHelperRewardedAdUnavailable(String filterName);

    void onHelperRewardedAdDismissed(String filterName);

    void onHelperRewardedAdFailed(String filterName);

    void onNeutralRewardedAdReady(String filterName);

    void onNeutralRewardedAdUnavailable(String filterName);

    void onNeutralRewardedAdDismissed(String filterName);

    void onNeutralRewardedAdFailed(String filterName);

    void onNeutralRewardGranted(String filterName);

    /**
     * The only int callback. Its amount comes from EXTRA_AMOUNT and is 0 when the extra is
     * missing.
     */
    void onVirtualCurrencyGranted(int amount);

    void onShowMoreGamesDismissed();
}
