/*
 * Static helpers used across the SDK: a text check, a SHA-1 hex digest, network state read from
 * ConnectivityManager, a root check by su paths, wiping the app's data folder, and restarting into
 * a new task.
 */
package com.cybeto.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su", "/data/local/su" };

    public static boolean hasText(String value) {
        // The value is trimmed first, so a string of spaces counts as no text.
        return value != null && value.trim().length() > 0;
    }

    /**
     * Hex string of the SHA-1 digest of the value's UTF-8 bytes.
     */
    public static String encodeToSha1(String value) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8))) {
                // %02x formats a negative byte as its unsigned value, so each of the 20 digest
                // bytes yields two hex digits, 40 in all.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // No active network gives null, so the answer is false.
        return info != null && info.isConnected();
    }

    /**
     * True on a connected Wi-Fi or Ethernet network.
     */
    public static boolean isBroadbandNetwork(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when an su binary stands on one of the usual paths.
     */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            // Stops at the first path that exists.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the app's data folders (databases, preferences, files, cache), all but lib.
     */
    public static void clearApplicationData(Context context) {
        File[] children = new File(context.getApplicationInfo().dataDir).listFiles();
        if (children != null) {
            for (File child : children) {
                // The lib folder is kept; every other entry of the data folder is deleted.
                if (!child.getName().equals("lib")) {
                    delete(child);
                }
            }
        }
    }

    private static void delete(File file) {
        // Children go first, since File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Starts the given activity in a new, cleared task.
     */
    public static void restartApp(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        // NEW_TASK lets a non-activity context start it, and CLEAR_TASK, which needs NEW_TASK,
        // removes the activities already in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
