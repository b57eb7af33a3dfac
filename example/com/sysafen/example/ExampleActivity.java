/*
 * Host activity for a Robolectric run. onCreate writes the plug-in's settings into this package's
 * meta-data, then sets up the connector, the game wall object, the reward network and the
 * interstitial. It then shows two buttons: one reports the wall achievement and one shows an
 * interstitial. Each later lifecycle callback goes to the game wall object, and resume and pause
 * also go to the connector. The meta-data is written before any set-up call, so it is already in
 * place when they run.
 */
package com.sysafen.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sysafen.sdk.achievement.Bee7AchievementNetwork;
import com.sysafen.sdk.showAd.AdMediabrix;
import com.sysafen.sdk.showRewarded.MediabrixRewardNetwork;
import com.sysafen.unityconnector.FGLUnityConnector;

import org.robolectric.Shadows;

/**
 * Example host app: it sets up the plug-in as a Unity game's activity would, forwards its
 * lifecycle, and has a button for the game wall and one for an interstitial.
 */
public class ExampleActivity extends Activity {

    /**
     * The same name goes into the meta-data and into the report on click, so both name one
     * achievement.
     */
    static final String WALL_ACHIEVEMENT = "offerwall";

    /**
     * One instance, shared by onCreate, the wall button and every forwarded callback.
     */
    final Bee7AchievementNetwork gameWall = new Bee7AchievementNetwork();
    Button wallButton;
    Button adButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The meta-data that the host's AndroidManifest.xml declares; here Robolectric holds the manifest.
        Bundle metaData = new Bundle();
        metaData.putString("fgl.bee7.apikey", "example-api-key");
        metaData.putString("fgl.bee7.achievement", WALL_ACHIEVEMENT);
        metaData.putBoolean("fgl.bee7.debugMode", true);
        // Puts the bundle on the application info that Robolectric's shadow package manager keeps
        // for this package, so later meta-data lookups for this app find it.
        Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData = metaData;

        FGLUnityConnector.initialize(this);
        gameWall.onCreate(this);
        // The new object is not kept; only its constructor runs.
        new MediabrixRewardNetwork(this);
        AdMediabrix.init(this);

        wallButton = new Button(this);
        wallButton.setText("Game wall");
        wallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameWall.reportAchievement(WALL_ACHIEVEMENT);
            }
        });
        adButton = new Button(this);
        adButton.setText("Interstitial");
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ExampleActivity.this is needed because inside the listener, this is the
                // listener.
                AdMediabrix.showAd(ExampleActivity.this);
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(wallButton);
        layout.addView(adButton);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        gameWall.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FGLUnityConnector.resume(this);
        gameWall.onResume(this);
    }

    @Override
    protected void onPause() {
        // Pause and stop forward before the super call, the reverse of start and resume, which
        // call super first.
        gameWall.onPause(this);
        FGLUnityConnector.pause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        gameWall.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        gameWall.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A true result means the wall took the press; only on false does the activity handle back
        // itself.
        if (!gameWall.onBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        gameWall.onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        gameWall.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        gameWall.onActivityResult(this, requestCode, resultCode, data);
    }
}
