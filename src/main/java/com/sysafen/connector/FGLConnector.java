/*
 * Turns broadcasts into FGLEventListener calls by reflection. initialize registers one receiver on
 * the application context. Its filter holds ACTION_PREFIX followed by each listener method name.
 * dispatch strips the prefix and invokes every listener method with that name. The listener and
 * the registered context are static, so one listener serves the whole process, and setListener can
 * be called before or after initialize.
 */
package com.sysafen.connector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.sysafen.sdk.FGLReceiver;

import java.lang.reflect.Method;

/**
 * Receives the SDK's broadcasts (see FGLReceiver) and turns each into the listener's callback of
 * the same name, with the amount or filter name the broadcast carries.
 */
public class FGLConnector {
    private static final String TAG = "FGLConnector";

    /**
     * When this is null, dispatch does nothing, so broadcasts that arrive before setListener are
     * dropped.
     */
    private static FGLEventListener listener;
    /**
     * Because every activity of the app shares one application context, a second initialize from
     * another activity returns early instead of registering a duplicate receiver.
     */
    private static Context registeredOn;

    /**
     * Registers the receiver once for the process (its application context); a later call keeps it.
     */
    public static void initialize(Activity activity) {
        Context context = activity.getApplicationContext();
        if (context == registeredOn) {
            return;
        }
        registeredOn = context;
        IntentFilter filter = new IntentFilter();
        // The actions come from the interface's public methods. For example,
        // onVirtualCurrencyGranted becomes com.sysafen.onVirtualCurrencyGranted, so adding a
        // callback to FGLEventListener adds its action.
        for (Method method : FGLEventListener.class.getMethods()) {
            filter.addAction(FGLReceiver.ACTION_PREFIX + method.getName());
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatch(intent);
            }
        };
        // From API 33 the RECEIVER_NOT_EXPORTED flag is passed, so only broadcasts from this app
        // reach the receiver. Older versions have no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void setListener(FGLEventListener eventListener) {
        listener = eventListener;
    }

    static void dispatch(Intent intent) {
        // For a broadcast delivered through the filter, the action begins with the prefix. For
        // example, com.sysafen.onInterstitialAdFailed yields onInterstitialAdFailed.
        String name = intent.getAction().substring(FGLReceiver.ACTION_PREFIX.length());
        for (Method method : FGLEventListener.class.getMethods()) {
            if (listener != null && method.getName().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                // Arguments follow the first parameter type. No parameters means no arguments. An
                // int reads EXTRA_AMOUNT, which defaults to 0. Any other type reads
                // EXTRA_FILTER_NAME, which is null when absent.
                Object[] args = types.length == 0 ? new Object[0]
                        : types[0] == int.class ? new Object[] { intent.getIntExtra(FGLReceiver.EXTRA_AMOUNT, 0) }
                        : new Object[] { intent.getStringExtra(FGLReceiver.EXTRA_FILTER_NAME) };
                try {
                    // Reflection errors and exceptions thrown by the callback itself are logged
                    // and not rethrown, so a failing callback does not propagate out of onReceive.
                    method.invoke(listener, args);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to call " + name, e);
                }
            }
        }
    }
}
