package com.sysafen.sdk.showAd;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import com.cybeto.gamewall.R;
import com.cybeto.TestSupport;
import com.mediabrix.ads.MediabrixAds;
import com.sysafen.sdk.achievement.Bee7AchievementNetwork;
import com.sysafen.sdk.showRewarded.MediabrixRewardNetwork;
import com.sysafen.unityconnector.FGLUnityConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest extends TestSupport {

    @Before
    public void setUp() {
        AdMediabrix.isInitialized = false;
        AdMediabrix.interstitialReady = false;
        FGLUnityConnector.initialize(activity);
    }

    @After
    public void tearDown() {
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
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        Bee7AchievementNetwork network = new Bee7AchievementNetwork();
        network.onCreate(activity);
        network.onResume(activity);
        waitUntil(logged("UnityPlayer", "AdsorbOnVirtualCurrencyGrantedCallback, 1500"));

        network.reportAchievement("OfferWall");
        assertNotNull(activity.findViewById(R.id.gamewallView));
        assertTrue(network.onBackPressed(activity));
        assertNull(activity.findViewById(R.id.gamewallView));
        assertFalse(network.onBackPressed(activity));
    }

    @Test
    public void interstitialIsShownAndDismissed() throws Exception {
        startInterstitials();
        waitUntil(logged("UnityPlayer", "AdsorbOnInterstitialAdsAvailableCallback"));

        AdMediabrix.showAd(activity);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ViewGroup layout = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        waitUntil(logged("UnityPlayer", "AdsorbOnInterstitialAdDismissedCallback"));
        assertFalse(ad.isShowing());
    }

    @Test
    public void noFillFailsTheInterstitial() throws Exception {
        MediabrixAds.setNoFill(true);
        startInterstitials();
        waitUntil(logged("UnityPlayer", "AdsorbOnInterstitialAdFailedCallback"));

        ShadowLog.clear();
        AdMediabrix.showAd(activity);
        waitUntil(logged("UnityPlayer", "AdsorbOnInterstitialAdFailedCallback"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
