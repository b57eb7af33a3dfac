/*
 * A Robolectric test with native graphics that starts GameWallServer at the address from the
 * bee7_server_url string, runs the host activity, clicks the wall button and saves a PNG of the
 * screen. Real time passes between steps so that background fetches can finish while the main
 * looper is idled. The server is stopped in finally, even when a step throws.
 */
package com.sysafen.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cybeto.gamewall.R;
import com.cybeto.server.GameWallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example host app in Robolectric against the stand-in game wall server, opens the
 * wall, prints the log and saves a screenshot of the wall as target/example-wall.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        GameWallServer server = new GameWallServer(new URL(RuntimeEnvironment.getApplication().getString(R.string.bee7_server_url)));
        try {
            // setup() takes the activity through create, start, resume and visible, so its views
            // are laid out before the clicks.
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            ExampleActivity activity = controller.get();
            run(2000);
            activity.wallButton.performClick();
            run(2000);
            View screen = activity.getWindow().getDecorView();
            // The decor view must already have a size; Bitmap.createBitmap throws on a zero width
            // or height.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/example-wall.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot of the open wall: target/example-wall.png");
            // Drives the plug-in's pause, stop and destroy forwarding before the server goes away.
            controller.pause().stop().destroy();
            run(500);
        } finally {
            server.stop();
        }
    }

    /**
     * Lets background work and the main looper run for about the given time.
     */
    private static void run(long millis) throws InterruptedException {
        // Example: 2000 ms gives 40 rounds, each a real 50 ms sleep followed by 50 ms of idle time
        // on the main looper.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
