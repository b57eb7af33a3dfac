package com.cybeto.sdk.common.util;

import android.util.Log;

import com.cybeto.sdk.BuildConfig;

import java.text.MessageFormat;

/**
 * Writes to android.util.Log. Messages with arguments are formatted by MessageFormat, so {0} is the
 * first argument; a message without arguments is written as it is.
 */
public class Logger {

    public static boolean isDebugLevel() {
        // This follows the SDK library's own build type, not the host app's.
        return BuildConfig.DEBUG;
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void debug(String tag, Throwable t, String msg, Object... args) {
        Log.d(tag, format(msg, args), t);
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void warn(String tag, Throwable t, String msg, Object... args) {
        Log.w(tag, format(msg, args), t);
    }

    private static String format(String msg, Object... args) {
        // A null message is written as "null". With arguments, MessageFormat treats a single quote
        // as the start of quoted text, so it is not written as a plain apostrophe.
        return msg == null || args.length == 0 ? String.valueOf(msg) : MessageFormat.format(msg, args);
    }
}
