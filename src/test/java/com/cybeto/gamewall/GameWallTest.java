/*
 * Robolectric tests that drive a GameWall against the server that TestSupport starts. Each wall
 * records its first availability report in a field, and most tests wait for that report before
 * acting. The tests then check the list and grid views, the intents started for connected and
 * not-connected offers, the dialog shown while offline, the tracking events the server received,
 * and the refusal of an empty API key. The asserted titles, ids and order are those the tests
 * expect from the server's offers.
 */
package com.cybeto.gamewall;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cybeto.TestSupport;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameWallTest extends TestSupport {

    /**
     * Stays null until the first availability callback, so startWall also counts a false report as
     * finished.
     */
    private Boolean available;

    /**
     * Builds the wall without waiting; tests that must act before the start completes use this
     * directly.
     */
    private GameWall newWall(String apiKey) {
        return new GameWall(activity, new OnAvailableChangeListener() {
            @Override
            public void onAvailableChange(boolean hasAppOffers) {
                available = hasAppOffers;
            }
        }, null, apiKey, null, false);
    }

    private GameWall startWall(String apiKey) throws Exception {
        GameWall wall = newWall(apiKey);
        // Returns after the first callback, whether or not the wall has offers.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return available != null;
            }
        });
        return wall;
    }

    private List<String> eventTypes() {
        List<String> types = new ArrayList<String>();
        for (JSONObject event : server.getEvents()) {
            types.add(event.optString("type"));
        }
        return types;
    }

    /**
     * Registers an activity with a MAIN and LAUNCHER filter in the shadow package manager, so the
     * package looks installed. In the tests its offer then counts as connected and its launcher
     * component is what gets started.
     */
    private void installWithLauncher(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Holds the not-connected offers, which is how the tests below read it.
     */
    private GridView list() {
        return (GridView) activity.findViewById(R.id.gamewallGamesListView);
    }

    private String title(GridView grid, int position) {
        // A null convertView makes the adapter build a new item view each time.
        View item = grid.getAdapter().getView(position, null, grid);
        return ((TextView) item.findViewById(R.id.gamewallGamesGridItemTitle)).getText().toString();
    }

    /**
     * Searches the model's ordered offers in one group by id; returns null when the id is not in
     * that group.
     */
    private AppOffer offer(GameWall wall, AppOffersModel.AppOffersState state, String id) {
        for (AppOffer offer : wall.mPublisher.getAppOffersModel().getCurrentOrderedAppOffers(state)) {
            if (offer.getId().equals(id)) {
                return offer;
            }
        }
        return null;
    }

    @Test
    public void showsTheServersOffersInListAndGrid() throws Exception {
        installWithLauncher("com.example.chess");
        GameWall wall = startWall("key");
        assertTrue(available);
        wall.show();

        assertEquals("Puzzle Quest", title(list(), 0));
        final GridView grid = (GridView) activity.findViewById(R.id.gamewallConnectedView);
        // With chess installed, its offer moves out of the list, leaving exactly one item in the
        // connected grid.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Chess Club", title(grid, 0));
        final View item = grid.getAdapter().getView(0, null, grid);
        // The item's spinner is hidden some time after the view is built, so the test polls
        // instead of asserting at once.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return item.findViewById(R.id.gamewallGamesGridItemSpinner).getVisibility() == View.GONE;
            }
        });

        activity.findViewById(R.id.gamewallHeaderButtonClose).performClick();
        // After the close button is clicked, the wall's root view is no longer in the activity.
        assertNull(activity.findViewById(R.id.gamewallView));
    }

    @Test
    public void listShowsThreeByPriorityUntilMoreGames() throws Exception {
        installWithLauncher("com.example.chess");
        startWall("key").show();

        // The list starts with 3 items and a visible load-more control. Clicking it shows the
        // fourth and hides the control.
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Turbo Racer", title(list(), 1));
        assertEquals("Happy Farm", title(list(), 2));
        TextView more = (TextView) activity.findViewById(R.id.gamewallGamesListLoadMoreText);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(4, list().getAdapter().getCount());
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void notConnectedOfferOpensStorePageAndTurnsPendingAtTheListTop() throws Exception {
        GameWall wall = startWall("key");
        wall.show();
        // Clicks position 2, which holds Happy Farm, since chess is not installed here.
        list().performItemClick(null, 2, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.farm", started.getDataString());
        assertEquals(AppOffer.State.NOT_CONNECTED_PENDING_INSTALL,
                offer(wall, AppOffersModel.AppOffersState.NOT_CONNECTED_AND_PENDING_INSTALL, "com.example.farm").getState());
        // The offer that turned pending moves to position 0, ahead of offers with higher priority.
        assertEquals("Happy Farm", title(list(), 0));
    }

    @Test
    public void connectedOfferLaunchesItsApp() throws Exception {
        installWithLauncher("com.example.chess");
        GameWall wall = startWall("key");
        // Chess is installed, so it is found among the connected offers, and starting it launches
        // the component that installWithLauncher registered.
        wall.startAppOffer(offer(wall, AppOffersModel.AppOffersState.CONNECTED_ONLY, "com.example.chess"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.chess", "com.example.chess.Main"), started.getComponent());
    }

    @Test
    public void offlineNotConnectedOfferShowsNoConnectionDialog() throws Exception {
        GameWall wall = startWall("key");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        wall.startAppOffer(offer(wall, AppOffersModel.AppOffersState.NOT_CONNECTED_AND_PENDING_INSTALL, "com.example.farm"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.bee7_no_internet_connection), shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Offline, a not-connected offer shows only the no-connection dialog with a neutral OK
        // button; nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void impressionsOfShownAndClosedWallReachTheServer() throws Exception {
        GameWall wall = newWall("key");
        // The button impression is reported before the wall's start completes, and it is still
        // expected at the server.
        wall.onGameWallButtonImpression();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return available != null;
            }
        });
        wall.show();
        activity.findViewById(R.id.gamewallHeaderButtonClose).performClick();
        // Pause is called before the wait, and the test expects the close impression to reach the
        // server after that.
        wall.pause();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return eventTypes().contains("IMPRESSION_GW_CLOSE");
            }
        });
        // containsAll ignores order and duplicates in the received event types.
        assertTrue(eventTypes().containsAll(Arrays.asList("IMPRESSION_GW_BUTTON", "IMPRESSION_GW", "IMPRESSION")));
    }

    @Test
    public void emptyApiKeyIsRefused() throws Exception {
        GameWall wall = newWall("");
        // Waits for the log line rather than the availability callback.
        waitUntil(logged("GameWallLogic", "Error starting"));
        assertFalse(wall.mPublisher.isEnabled());
        assertFalse(wall.mPublisher.getAppOffersModel().hasAnyAppOffers());
    }

    @Test
    public void generatedTestDataPreviewsOffers() {
        // Runs without the server or any waiting, because generateTestData builds the offers
        // locally. The asserted name and state of the third offer are what it yields for the
        // arguments 3 and true.
        List<AppOffer> offers = GameWall.generateTestData(3, true);
        assertEquals(3, offers.size());
        assertEquals("App localised name 22", offers.get(2).getLocalizedName());
        assertEquals(AppOffer.State.NOT_CONNECTED_PENDING_INSTALL, offers.get(2).getState());
    }
}
