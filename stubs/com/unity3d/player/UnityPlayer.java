/*
 * Stand-in for Unity's player (the game engine is not rebuilt here): UnitySendMessage only writes
 * the message it would deliver to the log.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
