package com.cybeto.gamewall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One reward popup, shown over an activity by RewardQueue.
 */
public class NotifyReward {

	/**
	 * When set, RewardQueue keeps this message even while it is not running.
	 */
	public boolean queueOnStoppedQueue;

	final RewardPopupView view;
	private String amount;
	private Bitmap icon;

	public NotifyReward(Activity activity) {
		// The popup is inflated with no parent. It is attached only when show adds it to the
		// window's content.
		view = (RewardPopupView) activity.getLayoutInflater().inflate(R.layout.gamewall_reward_popup, null);
	}

	/**
	 * Call this before show, or the popup shows a null amount and icon.
	 */
	public void addMsg(String amount, Bitmap icon) {
		this.amount = amount;
		this.icon = icon;
	}

	void show(Activity activity) {
		view.setRewardAmount(amount);
		view.showRewardView(icon);
		// A second show without a hide in between throws, because the view already has a parent.
		activity.getWindow().addContentView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	void hide() {
		view.hideView();
		// Hiding a popup that was never shown is harmless; it is detached only if attached.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
