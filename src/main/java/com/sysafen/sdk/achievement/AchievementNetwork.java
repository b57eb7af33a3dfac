/*
 * Declares an achievement network that mirrors the host activity's lifecycle callbacks, each given
 * the activity. It also takes free-form commands with JSON parameters and achievement reports by
 * name.
 */
package com.sysafen.sdk.achievement;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * A network that the host app drives through its activity's lifecycle and reports achievements to.
 */
public interface AchievementNetwork {

    String name();

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    boolean onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * Carries the same arguments as Activity.onActivityResult, with the activity passed first.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void executeCommand(Activity activity, String command, JSONObject params);

    void reportAchievement(String achievementName);
}
