/*
 * Declares the publisher side of the SDK as calls on one object. Setters supply the context, API
 * key, advertising id, opt-out flag, test vendor id and an enable-change listener. Asynchronous
 * work such as start, starting an offer, claiming rewards and clearing device state reports back
 * through a TaskFeedback instead of a return value. The lifecycle calls resume, pause and stop,
 * the offers exposed through an AppOffersModel, and the four impression reports complete the
 * interface.
 */
package com.cybeto.sdk.publisher;

import android.content.Context;
import android.net.Uri;

import com.cybeto.sdk.common.OnEnableChangeListener;
import com.cybeto.sdk.common.RewardCollection;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

/**
 * The publisher's side of the SDK: its offers, rewards and tracked impressions.
 */
public interface Publisher {

    void setContext(Context context);

    void setApiKey(String apiKey);

    void setAdvertisingId(String advertisingId);

    void setAdvertisingOptOut(boolean optOut);

    void setTestVendorId(String testVendorId);

    void setOnEnableChangeListener(OnEnableChangeListener listener);

    /**
     * Success or failure arrives later through the feedback's Boolean payload; isEnabled can be
     * read afterwards.
     */
    void start(TaskFeedback<Boolean> feedback);

    boolean isEnabled();

    AppOffersModel getAppOffersModel();

    void resume();

    void pause();

    void stop();

    void startAppOffer(AppOffer appOffer, TaskFeedback<Void> feedback);

    /**
     * The claim data arrives as a Uri, and the reward set comes back through the feedback.
     */
    void claimReward(Uri claimData, TaskFeedback<RewardCollection> feedback);

    void clearDeviceState(String key, String id, TaskFeedback<String> feedback);

    void onGameWallImpression();

    void onGameWallCloseImpression();

    void onGameWallButtonImpression();

    void onAppOffersImpression(String message);
}
