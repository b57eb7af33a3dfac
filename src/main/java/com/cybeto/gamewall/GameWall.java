/*
 * Controls the overlay that presents app offers on top of the host activity. The constructor picks
 * larger icon sizes on dense screens, inflates the view, makes it consume all touches, checks for
 * claim data and starts the base-class retrieval. show attaches the view to the activity window
 * and registers for model changes, and hide detaches it and unregisters; mShown records which
 * state applies. Model changes reach onAppOffersChange, which reports availability and calls
 * checkForOffers. checkForOffers splits the offers between the games list and the connected grid.
 * The host activity must forward onNewIntent, resume, pause, destroy and back presses.
 */
package com.cybeto.gamewall;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;
import com.cybeto.sdk.publisher.appoffer.AppOffersModelEvent;
import com.cybeto.sdk.publisher.appoffer.AppOffersModelListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the game wall.
 */
public class GameWall extends GameWallLogic implements AppOffersModelListener {

    final static String TAG = GameWall.class.getSimpleName();

    GameWallView mGameWallView;
    /**
     * This is true only between a successful addContentView in show and the next hide. It decides
     * whether resume reports an impression, whether back is consumed and whether updateView
     * refreshes.
     */
    boolean mShown;

    public GameWall(Activity activity, OnAvailableChangeListener availableChangeListener,
                    RewardInterface rewardInterface, String apiKey, String vendorId, boolean showReward) {
        super(activity, availableChangeListener, rewardInterface, apiKey, vendorId, showReward);

        // Only densities above DENSITY_HIGH (240), for example 320, switch both icon sizes to
        // LARGE; otherwise the sizes set by the base class stay.
        if (activity.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH) {
            mIconUrlSize = AppOffer.IconUrlSize.LARGE;
            mRewardIconSize = Reward.IconUrlSize.LARGE;
        }

        mGameWallView = (GameWallView) activity.getLayoutInflater().inflate(R.layout.gamewall, null);
        // Returning true consumes every touch, so taps on empty parts of the overlay do not reach
        // the activity's views underneath.
        mGameWallView.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.debug(TAG, "onTouch");
                    return true;
                }
            }
        );

        // Check whether the activity was started with claim data.
        checkForClaimData();

        super.startRetrieveAdvertisingIdAndPublisher();
    }

    public void onNewIntent(Intent intent) {
        // The new intent replaces the activity's intent before the claim check runs again, so
        // getIntent returns it from now on.
        mActivity.setIntent(intent);
        checkForClaimData();
    }

    public void resume() {
        mPublisher.resume();
        tryClaim();

        // An impression is reported again on each resume while the wall is still on screen.
        if(mShown) {
            mPublisher.onGameWallImpression();
        }
    }

    public void pause() {
        mPublisher.pause();
    }

    public void destroy() {
        mPublisher.stop();
    }

    public void show() {

        // The close listener is set anew on each show and replaces any earlier one.
        mGameWallView.findViewById(R.id.gamewallHeaderButtonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hide();
            }
        });


        final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppOffer appOffer = (AppOffer) parent.getItemAtPosition(position);
                startAppOffer(appOffer);
            }
        };
        mPublisher.getAppOffersModel().addAppOffersModelListener(this);
        mGameWallView.init(listener);

        // Each show starts the view scrolled to the top.
        mGameWallView.getGamesScrollView().fullScroll(View.FOCUS_UP);

        checkForOffers();

        try {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // If this throws, the error is only logged, mShown stays false and no impression is
            // sent, while the model listener added above stays registered.
            mActivity.getWindow().addContentView(mGameWallView, lp);
            mShown = true;

            mPublisher.onGameWallImpression();

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    public void updateView() {
        if(mShown) {
            checkForOffers();
        }
    }

    void hide() {
        try {
            // The null checks let hide run even when no publisher or model is available.
            if(mPublisher != null && mPublisher.getAppOffersModel() != null) {
                mPublisher.getAppOffersModel().removeAppOffersModelListener(this);
            }

            ViewGroup rootView=(ViewGroup)mActivity.findViewById(android.R.id.content);

            // The wall is removed only when a direct child of the content view has its id; mShown
            // is cleared and the close impression is sent either way.
            for (int i=0;i<rootView.getChildCount();i++) {
                if(rootView.getChildAt(i).getId() == mGameWallView.getId()) {
                    rootView.removeView(mGameWallView);
                }
            }
            mShown = false;
            if(mPublisher != null) {
                mPublisher.onGameWallCloseImpression();
            }

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    public boolean onBackPressed() {
        // Returns true only when the wall was open, so the caller knows the back press was handled
        // by closing it.
        boolean consume = mShown;
        if(mShown) {
            hide();
        }
        return consume;
    }

    @Override
    public void onAppOffersChange(AppOffersModelEvent event) {
        // Try to determine availability.
        boolean available = false;
        // Offers count as available only when the publisher exists, is enabled and the model has
        // any offers.
        if(mPublisher != null && mPublisher.isEnabled()) {
            AppOffersModel appOffersModel = mPublisher.getAppOffersModel();
            if(appOffersModel.hasAnyAppOffers()) {
                available = true;
            }
        }
        // Notify the listener about availability.
        if(getAvailableChangeListener() != null) {
            // The listener is called on every model change, even when availability has not
            // changed.
            getAvailableChangeListener().onAvailableChange(available);
        }

        // When offers run out, an open wall closes itself. Otherwise the views are refreshed, even
        // if the wall is hidden.
        if(!available) {
            if(mShown) {
                hide();
            }
        } else {
            if(!event.getAddedAppOffers().isEmpty()) {
                Logger.debug(TAG, "App offers change: added");
            }

            if(!event.getRemovedAppOffers().isEmpty()) {
                Logger.debug(TAG, "App offers change: removed");
            }

            if(!event.getChangedAppOffers().isEmpty()) {
                Logger.debug(TAG, "App offers change: changed");
            }
            checkForOffers();
        }
    }

    void checkForOffers() {
        AppOffersModel appOffersModel = mPublisher.getAppOffersModel();
        // Offers that are not connected or are pending install go to the list; offers that are
        // only connected go to the grid.
        List<AppOffer> notInstalled = appOffersModel.getCurrentOrderedAppOffers(AppOffersModel.AppOffersState.NOT_CONNECTED_AND_PENDING_INSTALL);
        List<AppOffer> installed = appOffersModel.getCurrentOrderedAppOffers(AppOffersModel.AppOffersState.CONNECTED_ONLY);

        mGameWallView.getGamesListView().updateView(notInstalled);

        // When nothing is connected, load more games into the list.
        if(installed == null || installed.isEmpty()) {
            mGameWallView.getGamesListView().loadMoreGames();
        }

        mGameWallView.getGamesGridView().updateView(installed);

        // An offers impression is sent only when the list has at least one offer.
        if(notInstalled != null && !notInstalled.isEmpty()) {
            mPublisher.onAppOffersImpression(prepareOffersImpressionMessage(notInstalled));
        }
    }

    String prepareOffersImpressionMessage(List<AppOffer> notInstalled) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for(AppOffer o: notInstalled) {
            // Each offer adds its id and priority, and all pairs are joined with commas; offers
            // "a" (priority 3) and "b" (priority 1) give "a,3,b,1".
            sb.append(!first ? "," : "").append(o.getId()).append(",").append(o.getPriority());
            first = false;
        }
        return sb.toString();
    }

    /**
     * Builds numOfItems offers for testing. Item i has id "appOffer.id.i" and priority i, and its
     * name repeats i, i times; for example, i = 3 gives "App localised name 333". installedState
     * picks NOT_CONNECTED_PENDING_INSTALL over NOT_CONNECTED, so no test offer is connected.
     */
    public static List<AppOffer> generateTestData(final int numOfItems, final boolean installedState) {
    	List<AppOffer> testList = new ArrayList<AppOffer>();
    	
    	for (int i=0; i<numOfItems; i++) {
    		final int finalI = i;
    		
    		AppOffer appOffer = new AppOffer () {

				@Override
				public String getId() {
					return "appOffer.id." + finalI;
				}

				@Override
				public String getLocalizedName() {
					StringBuffer name = new StringBuffer("App localised name ");
					for (int j=0; j<finalI; j++) name.append(finalI);
					return name.toString();

				}

				public String getLocalizedShortName() {
					StringBuffer name = new StringBuffer("Short ");
					for (int j=0; j<finalI; j++) name.append(finalI);
					return name.toString();
				}

				public String getLocalizedDescription() {
                    return "Description " + finalI;
				}

				@Override
				public URL getIconUrl(IconUrlSize size) {
					try {
						// Only SMALL and LARGE map to a URL; any other size, or a malformed URL,
						// returns null.
						switch (size) {
						case SMALL:
							return new URL("http://cdn.sample.example/assets/demo.advertiser/icon120.png");
						case LARGE:
							return new URL("http://cdn.sample.example/assets/demo.advertiser/icon240.png");
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public int getPriority() {
					return finalI;
				}

			@Override
			public State getState() {
				return (installedState) ? State.NOT_CONNECTED_PENDING_INSTALL : State.NOT_CONNECTED;
			}

			   @Override
				public boolean isShowGameWallTitle() {
					return true;
				}

                @Override
                public JSONObject toJson() {
                    return null;
                }
    		};
    		
    		testList.add(appOffer);
    	}
    	
    	return testList;
    }

    @Override
    void hideProgressBar() {
        // do nothing.
    }

    @Override
    void showProgressBar() {
        // do nothing.
    }
}
