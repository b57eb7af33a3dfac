/*
 * Robolectric tests for how claimed rewards reach the app and how their popups come and go.
 * startWall builds a GameWall whose reward callback appends to `given`, resumes it, and waits
 * until GameWallLogic logs a count of two rewards. Most tests check `given`, the popupAmount view,
 * or the restarted activity after that. The RewardQueue tests skip the wall and feed NotifyReward
 * messages straight into a queue. Popup timing is driven by idling the main looper on
 * Robolectric's fake clock, so no test waits in real time.
 */
package com.cybeto.gamewall;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybeto.sdk.common.Reward;
import com.cybeto.TestSupport;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardTest extends TestSupport {

    /**
     * Filled only by the callback in startWall. JUnit builds a new test instance for each test, so
     * every test starts with this list empty.
     */
    private final List<Reward> given = new ArrayList<Reward>();

    private GameWall startWall() throws Exception {
        // The wait below is on a log line, not on `given`, yet callers read `given` right after
        // this returns. They therefore rely on giveReward having run by the time the count is
        // logged.
        GameWall wall = new GameWall(activity, null, new GameWallLogic.RewardInterface() {
            @Override
            public void giveReward(Reward reward) {
                given.add(reward);
            }
        }, "key", null, true);
        // Resuming is what starts the claim here; secondClaimGetsNothing resumes again and waits
        // for a second count to be logged.
        wall.resume();
        waitUntil(logged("GameWallLogic", "Number of rewards: 2"));
        return wall;
    }

    private TextView popupAmount() {
        return (TextView) activity.findViewById(R.id.popupAmount);
    }

    /**
     * Whether the queue keeps the message when it arrives before processing starts depends on
     * queueOnStoppedQueue. In stoppedQueueKeepsOnlyMessagesMarkedForIt, a message added with false
     * is never shown.
     */
    private NotifyReward message(String amount, boolean queueOnStoppedQueue) {
        NotifyReward msg = new NotifyReward(activity);
        msg.addMsg(amount, null);
        msg.queueOnStoppedQueue = queueOnStoppedQueue;
        return msg;
    }

    /**
     * Runs every main-looper task that falls due within `millis` of fake time, so timed hiding and
     * showing of popups happens at once.
     */
    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void claimedRewardIsGivenAndShownButZeroAmountIsNot() throws Exception {
        startWall();

        // The count logged two rewards, but only one reached the callback.
        assertEquals(1, given.size());
        assertEquals(1500, given.get(0).getVirtualCurrencyAmount());
        // 1500 is shown with a plus sign and a thousands separator, as "+1,500".
        assertEquals("+1,500", popupAmount().getText().toString());
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Exactly one view sits in the content frame, so only one popup was added for the two
        // counted rewards.
        assertEquals(1, content.getChildCount());
        advance(RewardQueue.SHOW_MILLIS);
        // Once RewardQueue.SHOW_MILLIS has passed, the popup is removed from the hierarchy, so the
        // lookup gives null.
        assertNull(popupAmount());
    }

    @Test
    public void secondClaimGetsNothing() throws Exception {
        GameWall wall = startWall();
        wall.resume();
        // The second resume logs a count of zero, and `given` still holds only the first reward.
        waitUntil(logged("GameWallLogic", "Number of rewards: 0"));
        assertEquals(1, given.size());
    }

    @Test
    public void clearedDeviceStateClearsDataRestartsAndIsRewardedAgain() throws Exception {
        GameWall wall = startWall();
        // This file exists only to show, through the check below the restart, that clearing device
        // state deletes the app's files.
        File marker = new File(activity.getFilesDir(), "marker");
        assertTrue(marker.createNewFile());
        // Passes the activity class to restart, the API key and the advertising ID. That ID comes
        // from the same client the wall uses, so the device being cleared is this one.
        wall.clearDeviceState(activity, Activity.class, "key", AdvertisingIdClient.getAdvertisingIdInfo(activity).getId());
        // The restart is started asynchronously, so the test polls until an activity start is
        // recorded.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), restart.getComponent().getClassName());
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK, so the old task does not survive
        // underneath it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(marker.exists());

        // After the clear, the same device is rewarded again. A second reward in `given` proves
        // the claim state was reset.
        wall.resume();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return given.size() == 2;
            }
        });
    }

    @Test
    public void stoppedQueueKeepsOnlyMessagesMarkedForIt() {
        RewardQueue queue = new RewardQueue();
        queue.addMessage(message("+1", false));
        // The only queued message was not marked for a stopped queue, so starting the queue shows
        // nothing.
        queue.startProcessing(activity);
        assertNull(popupAmount());

        queue.addMessage(message("+2", true));
        queue.startProcessing(activity);
        assertEquals("+2", popupAmount().getText().toString());
    }

    @Test
    public void popupsShowOneAtATime() {
        RewardQueue queue = new RewardQueue();
        queue.addMessage(message("+1", true));
        queue.addMessage(message("+2", true));
        queue.startProcessing(activity);
        // A second startProcessing call while a popup is up must not show the next message
        // alongside it.
        queue.startProcessing(activity);
        assertEquals("+1", popupAmount().getText().toString());

        // Each popup holds for SHOW_MILLIS and then yields to the next one, so two messages take 2
        // × SHOW_MILLIS before nothing is left.
        advance(RewardQueue.SHOW_MILLIS);
        assertEquals("+2", popupAmount().getText().toString());
        advance(RewardQueue.SHOW_MILLIS);
        assertNull(popupAmount());
    }
}
