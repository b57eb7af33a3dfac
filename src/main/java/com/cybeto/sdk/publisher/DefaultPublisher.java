/*
 * Implements the publisher on top of PublisherBackend. Setters store configuration. start fetches
 * the server settings in the background and builds a backend, database and event tracker from
 * them. Only in done(), on the main thread, are these made current, the offers rebuilt and a
 * change of the enabled flag reported. Tracking, claiming and flushing use what the last
 * successful start installed; tracking before that is dropped, and stop drops the tracker and
 * closes the database. Offer states come from the server's offer list, the installed packages and
 * the ids opened here.
 */
package com.cybeto.sdk.publisher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.cybeto.sdk.common.DatabaseManager;
import com.cybeto.sdk.common.OnEnableChangeListener;
import com.cybeto.sdk.common.PreferenceStore;
import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.RewardCollection;
import com.cybeto.sdk.common.event.EventTracker;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.common.tracking.EventCategory;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;
import com.cybeto.sdk.publisher.appoffer.DefaultAppOffer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Publisher backed by the game wall server. Network and database work runs on AsyncTask's serial
 * executor; every TaskFeedback call comes on the main thread.
 */
public class DefaultPublisher implements Publisher {

    static final String TAG = DefaultPublisher.class.getSimpleName();

    /**
     * Kept for the publisher's whole life; updateAppOffers replaces its list each time.
     */
    private final AppOffersModel appOffersModel = new AppOffersModel();
    /** Offers the user opened that were not installed then. */
    private final Set<String> openedAppOfferIds = new HashSet<String>();

    private Context context;
    private String apiKey;
    private String advertisingId;
    private boolean advertisingOptOut;
    private String testVendorId;
    private OnEnableChangeListener onEnableChangeListener;

    /**
     * Starts false, so a first start that reports true calls the listener and one that reports
     * false does not.
     */
    private boolean enabled;
    private JSONArray offersJson;
    private PublisherBackend backend;
    private DatabaseManager database;
    private EventTracker tracker;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    @Override
    public void setAdvertisingOptOut(boolean optOut) {
        this.advertisingOptOut = optOut;
    }

    @Override
    public void setTestVendorId(String testVendorId) {
        this.testVendorId = testVendorId;
    }

    @Override
    public void setOnEnableChangeListener(OnEnableChangeListener listener) {
        this.onEnableChangeListener = listener;
    }

    @Override
    public void start(TaskFeedback<Boolean> feedback) {
        // Task runs on AsyncTask's serial executor through execute(), so publisher tasks run one
        // at a time in the order they were started. These fields carry the background results into
        // done().
        new Task<Boolean>(feedback) {
            JSONObject settings;
            PublisherBackend newBackend;
            DatabaseManager newDatabase;
            EventTracker newTracker;

            @Override
            Boolean run() throws Exception {
                newBackend = new PublisherBackend(context, apiKey, testVendorId);
                settings = newBackend.start(advertisingId, advertisingOptOut);
                newDatabase = new DatabaseManager(context);
                newTracker = new EventTracker(context, newDatabase, newBackend, new PreferenceStore(newDatabase), advertisingId);
                // optBoolean, optInt and optString give false, 0 and an empty string for missing
                // keys.
                newTracker.setEnabled(settings.optBoolean("trackingEnabled"));
                Set<EventCategory> categories = EnumSet.noneOf(EventCategory.class);
                JSONArray names = settings.optJSONArray("trackingCategories");
                // No trackingCategories leaves the set empty; an unknown name makes valueOf throw,
                // and the whole start then goes to onError.
                for (int i = 0; names != null && i < names.length(); i++) {
                    categories.add(EventCategory.valueOf(names.getString(i)));
                }
                newTracker.setEnabledCategories(categories);
                newTracker.setBatchIntervalSeconds(settings.optInt("batchIntervalSeconds"));
                newTracker.setPublisherId(settings.optString("publisherId"));
                newTracker.setSessionId(settings.optString("sessionId"));
                return settings.optBoolean("enabled");
            }

            @Override
            void done(Boolean isEnabled) {
                // Assigned only here, on the main thread after success, so a failed start leaves
                // the earlier backend, database and tracker in place.
                backend = newBackend;
                database = newDatabase;
                tracker = newTracker;
                // A missing offers key gives null, and updateAppOffers then leaves the model as it
                // was.
                offersJson = settings.optJSONArray("offers");
                updateAppOffers();
                // Example: with enabled false and settings enabled true, the flag is set and the
                // listener called once; a repeat start with true calls nothing.
                if (enabled != isEnabled) {
                    enabled = isEnabled;
                    if (onEnableChangeListener != null) {
                        onEnableChangeListener.onEnableChange(isEnabled);
                    }
                }
            }
        }.execute();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public AppOffersModel getAppOffersModel() {
        return appOffersModel;
    }

    @Override
    public void resume() {
        // Rechecks installs, so an offer installed while paused shows as connected on return.
        updateAppOffers();
        flushEvents();
    }

    @Override
    public void pause() {
        flushEvents();
    }

    @Override
    public void stop() {
        // Cleared first so that tracking calls after this are dropped; the close is queued on the
        // serial executor behind any tracker work already queued.
        tracker = null;
        if (database != null) {
            final DatabaseManager closing = database;
            database = null;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    closing.close();
                }
            });
        }
    }

    /**
     * A connected offer launches its app; another opens its store page and is pending install
     * from then on.
     */
    @Override
    public void startAppOffer(final AppOffer appOffer, TaskFeedback<Void> feedback) {
        // Runs on the caller's thread, not as a Task: onStart, then either onError or onResults
        // and onFinish.
        feedback.onStart();
        try {
            Intent intent = appOffer.getState() == AppOffer.State.CONNECTED
                    ? context.getPackageManager().getLaunchIntentForPackage(appOffer.getId())
                    : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appOffer.getId()));
            if (intent == null) {
                // getLaunchIntentForPackage gives null for a package with no launcher, which is
                // reported as ActivityNotFoundException.
                throw new ActivityNotFoundException("No launcher for " + appOffer.getId());
            }
            // Needed because the stored context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            feedback.onError(e);
            // On failure the offer is neither marked as opened nor tracked.
            return;
        }
        if (appOffer.getState() != AppOffer.State.CONNECTED) {
            // Example: opening an uninstalled offer adds its id, and until it is installed
            // updateAppOffers shows it as NOT_CONNECTED_PENDING_INSTALL.
            openedAppOfferIds.add(appOffer.getId());
            updateAppOffers();
        }
        track(new TrackerCall() {
            @Override
            public void call(EventTracker tracker) {
                tracker.trackOpen(appOffer.getId());
            }
        });
        feedback.onResults(null);
        feedback.onFinish(null);
    }

    @Override
    public void claimReward(final Uri claimData, TaskFeedback<RewardCollection> feedback) {
        new Task<RewardCollection>(feedback) {
            @Override
            RewardCollection run() throws Exception {
                // Read once so every reward of this claim goes to the same tracker.
                EventTracker current = tracker;
                JSONArray array = backend.claim(advertisingId, claimData);
                List<Reward> rewards = new ArrayList<Reward>();
                for (int i = 0; i < array.length(); i++) {
                    // A bad entry throws and sends the claim to onError; rewards before it have
                    // already been tracked.
                    Reward reward = new Reward(array.getJSONObject(i));
                    rewards.add(reward);
                    current.trackClaim(reward, true);
                }
                return new RewardCollection(rewards);
            }
        }.execute();
    }

    @Override
    public void clearDeviceState(final String key, final String id, TaskFeedback<String> feedback) {
        new Task<String>(feedback) {
            @Override
            String run() throws Exception {
                // A fresh backend with the given key, so this does not depend on start or on the
                // stored key.
                new PublisherBackend(context, key, testVendorId).clearDeviceState(id);
                return id;
            }
        }.execute();
    }

    @Override
    public void onGameWallImpression() {
        track(new TrackerCall() {
            @Override
            public void call(EventTracker tracker) {
                tracker.trackImpressionGateway();
            }
        });
    }

    @Override
    public void onGameWallCloseImpression() {
        track(new TrackerCall() {
            @Override
            public void call(EventTracker tracker) {
                tracker.trackGatewayClose();
            }
        });
    }

    @Override
    public void onGameWallButtonImpression() {
        track(new TrackerCall() {
            @Override
            public void call(EventTracker tracker) {
                tracker.trackGatewayButton();
            }
        });
    }

    @Override
    public void onAppOffersImpression(final String message) {
        track(new TrackerCall() {
            @Override
            public void call(EventTracker tracker) {
                // Only the message is known here; the other fields are sent as zeros and an empty
                // string.
                tracker.trackImpression(message, 0, 0, "", 0);
            }
        });
    }

    /**
     * Runs tracker work off the main thread; before start has finished there is no tracker and
     * the work is dropped.
     */
    private void track(final TrackerCall call) {
        // Captured on the calling thread, so a later stop does not affect work already queued.
        final EventTracker current = tracker;
        if (current != null) {
            // AsyncTask.execute uses the serial executor, so tracker calls run one at a time in
            // call order.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    call.call(current);
                }
            });
        }
    }

    private void flushEvents() {
        track(new TrackerCall() {
            @Override
            public void call(EventTracker tracker) {
                tracker.flushIfNeeded();
            }
        });
    }

    private interface TrackerCall {
        void call(EventTracker tracker);
    }

    /**
     * Gives the model the server's offers in their current states on this device.
     */
    private void updateAppOffers() {
        // There is nothing to show until a start has brought an offers list.
        if (offersJson == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        List<AppOffer> appOffers = new ArrayList<AppOffer>();
        for (int i = 0; i < offersJson.length(); i++) {
            JSONObject json = offersJson.optJSONObject(i);
            String id = json.optString("id");
            AppOffer.State state = AppOffer.State.NOT_CONNECTED;
            try {
                // An installed package is CONNECTED whether or not it was opened here; otherwise
                // getPackageInfo throws NameNotFoundException.
                packageManager.getPackageInfo(id, 0);
                state = AppOffer.State.CONNECTED;
            } catch (PackageManager.NameNotFoundException e) {
                if (openedAppOfferIds.contains(id)) {
                    state = AppOffer.State.NOT_CONNECTED_PENDING_INSTALL;
                }
            }
            appOffers.add(new DefaultAppOffer(json, state));
        }
        // The list is built fresh on each call.
        appOffersModel.setAppOffers(appOffers);
    }

    /**
     * Runs run() off the main thread, then done() and the feedback on it; an exception from run()
     * goes to onError.
     */
    private abstract static class Task<T> extends AsyncTask<Void, Void, Object> {

        private final TaskFeedback<T> feedback;

        Task(TaskFeedback<T> feedback) {
            this.feedback = feedback;
        }

        abstract T run() throws Exception;

        void done(T result) {
        }

        @Override
        protected void onPreExecute() {
            feedback.onStart();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Exceptions are returned rather than thrown, so that onPostExecute on the main
                // thread can tell them apart from a result.
                return run();
            } catch (Exception e) {
                Logger.warn(TAG, e, "Task failed");
                return e;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            if (result instanceof Exception) {
                feedback.onError((Exception) result);
            } else {
                // done runs before the feedback, so start's fields are in place when onResults and
                // onFinish are called.
                done((T) result);
                feedback.onResults((T) result);
                feedback.onFinish((T) result);
            }
        }
    }
}
