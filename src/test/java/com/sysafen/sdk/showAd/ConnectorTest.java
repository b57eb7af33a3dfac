/*
 * Robolectric tests for the bridge between the game wall, the interstitial ad networks and Unity,
 * where every outcome is read from log lines. setUp clears AdMediabrix's static flags and
 * initializes FGLUnityConnector with the test activity before each test. tearDown turns off the
 * MediabrixAds stub's no-fill switch. The wall tests configure Bee7AchievementNetwork through the
 * application's meta-data and open the wall by reporting an achievement. The interstitial tests
 * wait for UnityPlayer or FGLSDK::AdsorbEvent log lines.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.cybeto.gamewall.R;
import com.cybeto.TestSupport;
import com.mediabrix.ads.MediabrixAds;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.achievement.Bee7AchievementNetwork;
import com.sysafen.sdk.showRewarded.MediabrixRewardNetwork;
import com.sysafen.unityconnector.FGLUnityConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest extends TestSupport {

    @Before
    public void setUp() {
        // These flags are static, so they are cleared here so that one test's initialization does
        // not carry into the next.
        AdMediabrix.isInitialized = false;
        AdMediabrix.interstitialReady = false;
        FGLUnityConnector.initialize(activity);
    }

    @After
    public void tearDown() {
        // noFill is a static field of the stub. If it were left true, every later test would get
        // no fill.
        MediabrixAds.setNoFill(false);
    }

    private void startInterstitials() {
        new MediabrixRewardNetwork(activity);
        AdMediabrix.init(activity);
    }

    @Test
    public void wallOpensOnItsAchievementAndItsRewardReachesUnity() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("fgl.bee7.apikey", "key");
        metaData.putString("fgl.bee7.achievement", "offerwall");
        // Puts the API key and the wall's achievement name into the application meta-data that the
        // package manager hands back, where the network reads them in onCreate.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        Bee7AchievementNetwork network = new Bee7AchievementNetwork();
        network.onCreate(activity);
        network.onResume(activity);
        // On resume, the claimed 1500 reaches Unity as a currency-granted callback before any
        // achievement is reported.
        waitUntil(logged("UnityPlayer", "AdsorbOnVirtualCurrencyGrantedCallback, 1500"));

        // The configured name is "offerwall", and both "OfferWall" here and "offerwall" later open
        // the wall, so the name is matched without regard to case.
        network.reportAchievement("OfferWall");
        assertNotNull(activity.findViewById(R.id.gamewallView));
        // Back closes an open wall and reports it as handled. With no wall open, back is not
        // handled.
        assertTrue(network.onBackPressed(activity));
        assertNull(activity.findViewById(R.id.gamewallView));
        assertFalse(network.onBackPressed(activity));

        network.onPause(activity);
        network.onDestroy(activity);
        // The same network object must open the wall again after being destroyed and created on a
        // new activity.
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        network.onCreate(recreated);
        network.onResume(recreated);
        network.reportAchievement("offerwall");
        assertNotNull(recreated.findViewById(R.id.gamewallView));
    }

    @Test
    public void interstitialIsShownAndDismissed() throws Exception {
        startInterstitials();
        waitUntil(logged("UnityPlayer", "AdsorbOnInterstitialAdsAvailableCallback"));

        AdMediabrix.showAd(activity);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The first child of the dialog's content is the stub's layout. Its second child is the
        // Close button, after the text.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        waitUntil(logged("UnityPlayer", "AdsorbOnInterstitialAdDismissedCallback"));
        assertFalse(ad.isShowing());
    }

    @Test
    public void showAdBeforeLoadAndNoFillFail() throws Exception {
        MediabrixAds.setNoFill(true);
        startInterstitials();
        // The stub posts its load result to the main looper, so showing right away finds nothing
        // loaded. When the load then completes, it reports no fill.
        AdMediabrix.showAd(activity);
        waitUntil(logged("FGLSDK::AdsorbEvent", "ad_display_fail (Not Loaded)"));
        waitUntil(logged("FGLSDK::AdsorbEvent", "ad_display_fail (No fill)"));
        waitUntil(logged("UnityPlayer", "AdsorbOnInterstitialAdFailedCallback"));
        // Neither failure creates a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wallNeedsAnApiKeyAndItsAchievementName() {
        Bundle metaData = new Bundle();
        // Without an API key, even the configured achievement opens nothing.
        metaData.putString("fgl.bee7.achievement", "offerwall");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        Bee7AchievementNetwork network = new Bee7AchievementNetwork();
        network.onCreate(activity);
        network.reportAchievement("offerwall");
        assertNull(activity.findViewById(R.id.gamewallView));

        metaData.putString("fgl.bee7.apikey", "key");
        network = new Bee7AchievementNetwork();
        network.onCreate(activity);
        // With the key present, an achievement name other than the configured one still opens
        // nothing.
        network.reportAchievement("leaderboard");
        assertNull(activity.findViewById(R.id.gamewallView));
    }

    @Test
    public void rewardedEventReachesTheMessageTargetWithItsFilterName() throws Exception {
        FGLUnityConnector.setMessageTarget("GameController");
        // The broadcast is limited to this package, and its filter name extra is passed through as
        // the argument of the Unity message sent to the chosen target.
        activity.sendBroadcast(new Intent(FGLReceiver.ACTION_PREFIX + "onSuccessRewardGranted")
                .setPackage(activity.getPackageName()).putExtra(FGLReceiver.EXTRA_FILTER_NAME, "level-end"));
        waitUntil(logged("UnityPlayer", "UnitySendMessage(GameController, AdsorbOnSuccessRewardGrantedCallback, level-end)"));
    }

    @Test
    public void secondInitializeKeepsOneReceiver() throws Exception {
        // A second initialize with a different activity must not leave two receivers, or the
        // single grant of 250 would be logged twice.
        FGLUnityConnector.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        FGLReceiver.onVirtualCurrencyGranted(activity, 250);
        // Idling the main looper delivers the broadcast before the log lines are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int granted = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            granted += item.msg.contains("AdsorbOnVirtualCurrencyGrantedCallback, 250") ? 1 : 0;
        }
        assertEquals(1, granted);
    }
}
