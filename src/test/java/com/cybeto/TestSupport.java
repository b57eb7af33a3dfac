/*
 * Base class for Robolectric tests. Before each test it starts a GameWallServer at the address in
 * the app's bee7_server_url resource, which is the one PublisherBackend posts to, and builds an
 * Activity. After each test it stops the server. waitUntil polls a condition while draining the
 * main looper, and logged builds such a condition from Robolectric's captured log.
 */
package com.cybeto;

import android.app.Activity;
import android.os.Looper;

import com.cybeto.gamewall.R;
import com.cybeto.server.GameWallServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test with the stand-in server up and a host activity.
 */
public abstract class TestSupport {

    protected GameWallServer server;
    protected Activity activity;

    @Before
    public void startServerAndActivity() throws Exception {
        server = new GameWallServer(new URL(RuntimeEnvironment.getApplication().getString(R.string.bee7_server_url)));
        // setup drives the activity through create, start and resume, so views can be added and
        // intents started from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper while background tasks work, until the condition holds (10 s at most).
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once.
        while (!condition.call()) {
            // Fails once the 10000 ms deadline has passed and the condition still does not hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Runs the tasks that background work posted to the main looper, which is where
            // listener callbacks in these tests arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Callable<Boolean> logged(final String tag, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches a substring in any message logged under the tag, at any log level.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                    if (item.msg.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
