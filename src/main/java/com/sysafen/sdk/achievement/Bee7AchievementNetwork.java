/*
 * Bridges a game wall offer service into the achievement-network interface: onCreate reads an API
 * key and a trigger achievement name from manifest metadata, and builds a GameWall only when a key
 * is present. The lifecycle calls are forwarded to that wall whenever it exists, and each one
 * checks for null, so the class does nothing without a key. Reporting the configured achievement
 * opens the wall and logs an impression. Rewards the wall hands back through giveReward are passed
 * on as virtual currency to the most recently recorded activity.
 */
package com.sysafen.sdk.achievement;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.cybeto.gamewall.GameWall;
import com.cybeto.gamewall.GameWallLogic;
import com.cybeto.gamewall.OnAvailableChangeListener;
import com.cybeto.sdk.common.Reward;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.FGLReceiver;

import org.json.JSONObject;

// Configuration is read from the application metadata in AndroidManifest.xml:
//    <meta-data android:name="fgl.bee7.achievement" android:value="[AchievementName]"/>
//    <meta-data android:name="fgl.bee7.apikey" android:value="[ApiKey]"/>
//    <meta-data android:name="fgl.bee7.debugMode" android:value="true"/> (optional)

public class Bee7AchievementNetwork implements AchievementNetwork, GameWallLogic.RewardInterface, OnAvailableChangeListener {
    private static final String TAG = "FGLSDK::Bee7AchievementNetwork";

    /**
     * Null until onCreate finds an API key, and null again after onDestroy; every forwarding
     * method checks it first.
     */
    GameWall m_gameWall;
    boolean m_initialized;
    boolean m_ready;
    /**
     * Achievement name whose report opens the wall; while it is null, reportAchievement does
     * nothing.
     */
    String m_offerWallAchievement;
    /**
     * Activity that giveReward passes to the currency receiver; it is updated by onCreate, onStart
     * and onResume.
     */
    Activity m_activity;

    public String name() {
        return "bee7";
    }

    public void onCreate(final Activity activity) {
        Log.d(TAG, "onCreate");
        m_activity = activity;
        // Setup runs once per created activity: onDestroy lets it run again. Every call still
        // records the activity above, so rewards go to the latest one.
        if (m_initialized==false) {
            m_initialized = true;
            String apiKey = null;
            String offerWallAchievement = null;
            boolean debugMode = false;

            // Any failure here, such as an app with no metadata bundle, is swallowed and leaves
            // apiKey null, so no wall is built.
            try {
                ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                Bundle bundle = app.metaData;
                apiKey = bundle.getString("fgl.bee7.apikey");
                offerWallAchievement = bundle.getString("fgl.bee7.achievement");
                debugMode = bundle.getBoolean("fgl.bee7.debugMode", false);
            } catch (Exception e) {}

            // Without a key no wall is created, but m_ready still becomes true, and the other
            // methods rely on their null checks of m_gameWall instead.
            if (apiKey!=null) {
                m_offerWallAchievement = offerWallAchievement;
                // This object is passed twice, as both the reward callback and the availability
                // listener.
                m_gameWall = new GameWall(activity, this, this, apiKey, null, true);
                if (debugMode) {
                    m_gameWall.setTestVendorId("fgl"); // debug API testing
                }
            }
            m_ready = true;
        } else {
            Log.d(TAG, "not configured");
        }
    }

    public void onDestroy(final Activity activity) {
        if (m_gameWall!=null) {
            Log.d(TAG, "onDestroy");
            m_gameWall.destroy();
            m_gameWall = null;
        }
        // Cleared even when no wall existed, so the next onCreate repeats the metadata read.
        m_initialized = false;
    }

    public void onStart(final Activity activity) {
        m_activity = activity;
    }

    public void onStop(final Activity activity) {

    }

    public void onPause(final Activity activity) {
        if (m_gameWall!=null) {
            Log.d(TAG, "onPause");
            m_gameWall.pause();
        }
    }

    public void onResume(final Activity activity) {
        if (m_gameWall!=null) {
            Log.d(TAG, "onResume");
            m_gameWall.resume();
        }
        // Recorded after resuming, so rewards granted from now on reach the resumed activity.
        m_activity = activity;
    }

    public boolean onBackPressed(final Activity activity) {
        // Returns true only when a wall exists and it consumed the press; otherwise returns false.
        return (m_gameWall!=null) && m_gameWall.onBackPressed();
    }

    public void onConfigurationChanged(final Activity activity, final Configuration newConfig) {
        if (m_gameWall!=null) {
            Log.d(TAG, "onConfigurationChanged");
            m_gameWall.updateView();
        }
    }

    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {}

    public void onNewIntent(final Activity activity, final Intent intent) {
        if (m_gameWall!=null) {
            Log.d(TAG, "onNewIntent");
            m_gameWall.onNewIntent(intent);
        }
    }

    public void executeCommand(final Activity activity, final String command, final JSONObject params) {
    }

    public void reportAchievement(String achievementName) {
        // Matching ignores case, so a configured name of LevelUp is triggered by levelup; any
        // other name, or a call before setup, is ignored.
        if (achievementName!=null && m_ready && m_gameWall!=null && m_offerWallAchievement!=null && achievementName.equalsIgnoreCase(m_offerWallAchievement)) {
            m_gameWall.show();
            AdsorbEvent.logImpression("show_wall", name());
        }
    }

    @Override
    public void giveReward(Reward reward) {
        if (reward != null) {
            Log.d(TAG, "received reward: " + reward.toString());
            int nAmount = reward.getVirtualCurrencyAmount();
            // A zero amount is skipped, and a reward that arrives when no activity has been
            // recorded is logged but not forwarded.
            if (nAmount != 0) {
                if (m_activity != null) {
                    Log.d(TAG, "Received virtual currency, amount: " + nAmount);
                    AdsorbEvent.logImpression("virtualcurrency_granted", name(), Integer.toString(nAmount));
                    FGLReceiver.onVirtualCurrencyGranted(m_activity, nAmount);
                }
            }
        }
    }

    @Override
    public void onAvailableChange(boolean available) {
        // Availability changes are only logged; they do not affect m_ready.
        Log.d(TAG, "onAvailableChange: " + available);
    }
}
