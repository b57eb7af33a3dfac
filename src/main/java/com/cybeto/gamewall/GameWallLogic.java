/*
 * Connects the game wall to the publisher SDK and turns its events into host callbacks and
 * on-screen feedback. startRetrieveAdvertisingIdAndPublisher fetches the advertising ID on a
 * background thread, then configures and starts the publisher. From then on, each enable change
 * from the publisher triggers a reward claim, flushes a deferred button impression and reports
 * offer availability. Claimed rewards with a positive currency amount go to the RewardInterface
 * and, when enabled, are also queued as popups in the RewardQueue. Subclasses supply the progress
 * indicator that these asynchronous steps show and hide. Call checkForClaimData before the
 * publisher becomes enabled, so that the launching URI is sent with the claim.
 */
package com.cybeto.gamewall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.ProgressBar;

import com.cybeto.gamewall.assets.AssetsManager;
import com.cybeto.gamewall.assets.UnscaledBitmapLoader;
import com.cybeto.sdk.common.OnEnableChangeListener;
import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.RewardCollection;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;
import com.cybeto.sdk.publisher.DefaultPublisher;
import com.cybeto.sdk.publisher.Publisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public abstract class GameWallLogic {
	static final String TAG = GameWallLogic.class.getSimpleName();
	/**
	 * Static, so it is shared by all instances and replaced by each constructor call.
	 */
	protected static Activity mActivity;
	protected Publisher mPublisher;
	protected RewardQueue mRewardQueue;
	protected boolean mShowReward;
	protected final RewardInterface mRewardInterface;

	public static AppOffer.IconUrlSize mIconUrlSize = AppOffer.IconUrlSize.SMALL;
	public static Reward.IconUrlSize mRewardIconSize = Reward.IconUrlSize.SMALL;
	/**
	 * Static and overwritten by each constructor call and by setTestVendorId; startPublisher reads
	 * them when it runs, so the values current at that moment are the ones sent.
	 */
	static String BEE7_API_KEY;
	static String BEE7_VENDOR_ID;

	private Uri mClaimData;
	/**
	 * Set when a button impression arrives before the publisher is enabled; the enable listener
	 * consumes it once.
	 */
	private boolean mPendingGWBtnImpression = false;

	OnAvailableChangeListener availableChangeListener;

	public GameWallLogic(Activity activity, OnAvailableChangeListener changeListener, RewardInterface rewardInterface, String bee7ApiKey, String bee7VendorId, boolean showReward) {
		mActivity = activity;
		mRewardInterface = rewardInterface;
		mRewardQueue = new RewardQueue();
		mPublisher = new DefaultPublisher();
		BEE7_API_KEY = bee7ApiKey;
		BEE7_VENDOR_ID = bee7VendorId;
		mShowReward = showReward;
		availableChangeListener = changeListener;

		// Runs on every enable change, and tryClaim itself does nothing while disabled. The
		// pending impression flag is cleared even when the change is to disabled, in which case
		// that impression is not sent.
		mPublisher.setOnEnableChangeListener(new OnEnableChangeListener() {
			@Override
			public void onEnableChange(boolean isEnabled) {
				tryClaim();

				if (mPendingGWBtnImpression) {
					mPendingGWBtnImpression = false;
					if (isEnabled) {
						mPublisher.onGameWallButtonImpression();
					}
				}

				if (availableChangeListener != null) {
					// Availability needs both conditions, so an enabled publisher with zero offers
					// reports false.
					availableChangeListener.onAvailableChange(isEnabled && mPublisher.getAppOffersModel().hasAnyAppOffers());
				}
			}
		});
	}

	public void setTestVendorId(String id) {
		BEE7_VENDOR_ID = id;
	}

	void startRetrieveAdvertisingIdAndPublisher() {
		// getAdvertisingIdInfo blocks and may not run on the main thread, so it runs in
		// doInBackground. onPreExecute and onPostExecute run on the UI thread, where the progress
		// bar is touched.
		AsyncTask<Void, Void, AdvertisingIdClient.Info> retriever = new AsyncTask<Void, Void, AdvertisingIdClient.Info>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				showProgressBar();
			}

			@Override
			protected AdvertisingIdClient.Info doInBackground(Void... params) {
				return retrieveAdvertisingId();
			}

			@Override
			protected void onPostExecute(AdvertisingIdClient.Info advertisingInfo) {
				// With no ID the publisher is never started, so the progress bar is hidden here;
				// otherwise the publisher callbacks hide it.
				if (advertisingInfo == null) {
					hideProgressBar();
				} else {
					Logger.debug(TAG, "Retrieved advertising ID: " + advertisingInfo.getId());
					startPublisher(advertisingInfo);
				}
			}
		};
		retriever.execute();
	}

	/**
	 * Returns null when any of the three Play services exceptions below occurs; other exceptions
	 * propagate to the AsyncTask.
	 */
	private AdvertisingIdClient.Info retrieveAdvertisingId() {
		AdvertisingIdClient.Info advertisingInfo = null;
		Logger.debug(TAG, "retrieveAdvertisingIdAndStartPublisher()");

		try {
			advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId). 
			Logger.debug(TAG, "Cannot retrieve advertising ID: Google Play services too old");
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play services is not available entirely. 
			Logger.debug(TAG, "Cannot retrieve advertising ID: Google Play services unavailable");
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			// Google Play services is available, but has an error not in the list of normally encountered error conditions. 
			Logger.debug(TAG, "Cannot retrieve advertising ID: Google Play services temporarily unavailable");
			e.printStackTrace();
		}
		return advertisingInfo;
	}

	/**
	 * The context, key, advertising ID, opt-out flag and vendor ID are all set before start so the
	 * publisher starts with them. The device's Limit Ad Tracking setting maps directly to the
	 * opt-out flag.
	 */
	private void startPublisher(final AdvertisingIdClient.Info advertisingInfo) {
		Logger.debug(TAG, "startPublisher(advertisingId=" + advertisingInfo.getId() + ")");
		mPublisher.setContext(mActivity);
		mPublisher.setApiKey(BEE7_API_KEY);

		String advertisingId = advertisingInfo.getId();
		mPublisher.setAdvertisingId(advertisingId);
		mPublisher.setAdvertisingOptOut(advertisingInfo.isLimitAdTrackingEnabled());
		mPublisher.setTestVendorId(BEE7_VENDOR_ID);

		mPublisher.start(new TaskFeedback<Boolean>() {
			@Override
			public void onStart() {
				Logger.debug(TAG, "Starting...");
			}

			@Override
			public void onCancel() {
				hideProgressBar();
				Logger.debug(TAG, "Canceled starting");
			}

			@Override
			public void onResults(Boolean results) {

			}

			// The result is only logged; the enabled state reaches this class through the listener
			// registered in the constructor.
			@Override
			public void onFinish(Boolean result) {
				hideProgressBar();
				Logger.debug(TAG, "Started - enabled=" + result);
			}

			@Override
			public void onError(Exception e) {
				hideProgressBar();
				Logger.debug(TAG, "Error starting: {0}", e.toString());
			}
		});
	}

	public void startAppOffer(final AppOffer appOffer) {
		// The no-connection alert appears only when the offer is not CONNECTED and the device is
		// offline; a CONNECTED offer proceeds even when offline.
		if (!(appOffer.getState() == AppOffer.State.CONNECTED || Utils.isOnline(mActivity))) {
			showNoConnectionDialog();
		} else {
			Logger.debug(TAG, "startAppOffer(appOffer={0})", appOffer);
			// A title-less, non-cancelable dialog holding only a large spinner; the user cannot
			// close it, so each terminal callback below dismisses it.
			final Dialog progress = new Dialog(mActivity);
			ProgressBar progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleLarge);

			progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress.setContentView(progressBar);
			progress.setCancelable(false);

			mPublisher.startAppOffer(appOffer, new TaskFeedback<Void>() {
				@Override
				public void onStart() {
					Logger.debug(TAG, "Opening app offer: " + appOffer.getId());
					// Exceptions from show and dismiss are swallowed so that a dialog failure
					// never escapes the feedback callback.
					try {
						progress.show();
					} catch (Exception e) {
						
					}
				}

				@Override
				public void onCancel() {
					Logger.debug(TAG, "Canceled opening app offer: " + appOffer.getId());
					try {
						progress.dismiss();
					} catch (Exception e) {
						
					}
				}

				@Override
				public void onResults(Void result) {

				}

				@Override
				public void onFinish(Void result) {
					Logger.debug(TAG, "Opened app offer: " + appOffer.getId());
					try {
						progress.dismiss();	
					} catch (Exception e) {
						
					}
				}

				@Override
				public void onError(Exception e) {
					Logger.error(TAG, "Error opening app offer: {0} \n {1}", appOffer.getId(), e.getMessage());
					e.printStackTrace();
					try {
						progress.dismiss();
					} catch (Exception e1) {
						
					}
				}
			});
		}
	}

	public void tryClaim() {
		Logger.debug(TAG, "tryClaim");
		// Nothing is claimed while the publisher is disabled, and mClaimData is then kept for a
		// later call.
		if (mPublisher.isEnabled()) {
			mPublisher.claimReward(mClaimData, new TaskFeedback<RewardCollection>() {
				@Override
				public void onStart() {
					showProgressBar();
					Logger.debug(TAG, "Claiming reward...");
				}

				@Override
				public void onCancel() {
					hideProgressBar();
					Logger.debug(TAG, "Canceled claiming");
				}

				@Override
				public void onResults(RewardCollection result) {
					hideProgressBar();
					// showReward returns true for any positive amount, whether or not a popup is
					// queued, so the host gets every positive reward; zero or negative amounts are
					// only logged.
					for (Reward reward : result) {
						if (showReward(reward)) {
							if (mRewardInterface != null) {
								mRewardInterface.giveReward(reward);
							}
						}
					}
					// Popups were queued by showReward above; processing starts only after the
					// whole collection has been handled.
					mRewardQueue.startProcessing(mActivity);
				}

				@Override
				public void onFinish(RewardCollection result) {
					Logger.debug(TAG, "Number of rewards: " + result.size());
					mRewardQueue.startProcessing(mActivity);
				}

				@Override
				public void onError(Exception e) {
					hideProgressBar();
					Logger.debug(TAG, "Error claiming: {0}", e.toString());
				}
			});
			// Cleared right after the request is issued, not when it completes, so a repeat call
			// sends null rather than the same URI.
			mClaimData = null;
		}
	}

	abstract void showProgressBar();

	abstract void hideProgressBar();

	void checkForClaimData() {
		// Only non-null data replaces mClaimData; an intent without data keeps any earlier value
		// until tryClaim clears it.
		Uri data = mActivity.getIntent().getData();
		if (data != null) {
			mClaimData = data;
		}
	}

	private boolean showReward(Reward reward) {
		boolean result = false;

		if (reward.getVirtualCurrencyAmount() > 0) {
			if (mShowReward) {
				NotifyReward msg = new NotifyReward(mActivity);
				// The plus and grouping flags turn an amount of 1500 into +1,500 in a locale that
				// groups digits with commas.
				String amountStr = String.format("%+,d", reward.getVirtualCurrencyAmount());
				// The icon is read as bytes from the asset cache and decoded at the density parsed
				// from the bee7_gamewallSourceIconDPI resource string.
				byte[] ba = AssetsManager.getInstance().getCachedBitmap(mActivity, reward.getIconUrl(getRewardIconUrlSize(mActivity.getResources())));
				UnscaledBitmapLoader.ScreenDPI screenDPI = UnscaledBitmapLoader.ScreenDPI.parseDensity(mActivity.getResources().getString(R.string.bee7_gamewallSourceIconDPI));
				Bitmap bm = AssetsManager.getInstance().makeBitmap(ba, mActivity, screenDPI.getDensity());
				msg.addMsg(amountStr, bm);
				msg.queueOnStoppedQueue = true;
				mRewardQueue.addMessage(msg);
			}
			result = true;
		} else {
			Logger.debug(TAG, "Reward with low VC amount: {0}", reward.toString());
		}

		return result;
	}

	public void onGameWallButtonImpression() {
		// Before the publisher is enabled, the impression is deferred to the enable listener,
		// which sends it only if that change enables the publisher.
		if (mPublisher != null && mPublisher.isEnabled()) {
			mPublisher.onGameWallButtonImpression();
		} else {
			mPendingGWBtnImpression = true;
		}
	}

	protected OnAvailableChangeListener getAvailableChangeListener() {
		return availableChangeListener;
	}

	public void setAvailableChangeListener(OnAvailableChangeListener availableChangeListener) {
		this.availableChangeListener = availableChangeListener;
	}

	private void showNoConnectionDialog() {
		// Non-cancelable, so the OK button is the only way to close the alert.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		alertDialogBuilder.setMessage(mActivity.getResources().getString(R.string.bee7_no_internet_connection)).setCancelable(false)
				.setNeutralButton(mActivity.getResources().getString(R.string.bee7_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Get IconUrlSize from string
	 * @param resources Activity default resources
	 */
	public static AppOffer.IconUrlSize getAppOfIconUrlSize(Resources resources) {
		AppOffer.IconUrlSize result = AppOffer.IconUrlSize.SMALL;
		// The match ignores case; any other value gives SMALL.
		if (resources.getString(R.string.bee7_gamewallIconSize).equalsIgnoreCase("large")) {
			result = AppOffer.IconUrlSize.LARGE;
		}
		return result;
	}

	/**
	 * Get Reward Icon UrlSize from string
	 * @param resources Activity default resources
	 */
	public static Reward.IconUrlSize getRewardIconUrlSize(Resources resources) {
		Reward.IconUrlSize result = Reward.IconUrlSize.SMALL;
		// Reads the same resource as getAppOfIconUrlSize, so the app offer and reward icon sizes
		// always match.
		if (resources.getString(R.string.bee7_gamewallIconSize).equalsIgnoreCase("large")) {
			result = Reward.IconUrlSize.LARGE;
		}
		return result;
	}

	/**
	 * Only a successful onFinish clears local application data and restarts the app through
	 * ctxClass; on an error, local data is left as it is and the error is only logged.
	 */
	public void clearDeviceState(final Context ctx, final Class ctxClass, final String key, final String id) {
		mPublisher.clearDeviceState(key, id, new TaskFeedback<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onResults(String result) {
			}

			@Override
			public void onFinish(String result) {
				Utils.clearApplicationData(ctx);
				Utils.restartApp(ctx, ctxClass);
			}

			@Override
			public void onError(Exception e) {
				Logger.debug(TAG, "Error in clearDeviceState: {0}", e.toString());
			}
		});
	}

	/**
	 * Receives each claimed reward with a positive currency amount, called from the claim callback
	 * after that reward's popup, if any, has been queued.
	 */
	public interface RewardInterface {
		public void giveReward(Reward reward);
	}
}
