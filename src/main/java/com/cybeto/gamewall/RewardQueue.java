package com.cybeto.gamewall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Shows reward popups one after another, each for a few seconds.
 */
public class RewardQueue {

	/**
	 * Each popup stays 3000 ms, so three queued popups take about 9 seconds.
	 */
	static final long SHOW_MILLIS = 3000;

	private final LinkedList<NotifyReward> queue = new LinkedList<NotifyReward>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running;

	/**
	 * Keeps the message while the queue runs; while it is stopped, only a message marked
	 * queueOnStoppedQueue.
	 */
	public void addMessage(NotifyReward msg) {
		// A message without the flag that arrives while the queue is stopped is dropped. A later
		// startProcessing will not show it.
		if (running || msg.queueOnStoppedQueue) {
			queue.add(msg);
		}
	}

	/**
	 * Starts showing the queued popups over the activity; a call while they are shown changes
	 * nothing.
	 */
	public void startProcessing(Activity activity) {
		if (!running) {
			running = true;
			showNext(activity);
		}
	}

	private void showNext(final Activity activity) {
		final NotifyReward msg = queue.poll();
		// An empty queue clears running, so the next startProcessing starts the chain again.
		if (msg == null) {
			running = false;
			return;
		}
		msg.show(activity);
		// The next step runs on the main looper. Messages added while popups are showing join the
		// same chain over the same activity.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				msg.hide();
				showNext(activity);
			}
		}, SHOW_MILLIS);
	}
}
