package com.cybeto.gamewall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Root of the game wall layout: a header with the close button above a scroll view that holds the
 * offers list and the grid of connected games.
 */
public class GameWallView extends LinearLayout {

	public GameWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call this after the layout is inflated. The same listener gets clicks from both the offers
	 * list and the connected grid.
	 */
	public void init(AdapterView.OnItemClickListener itemClickListener) {
		getGamesListView().init(itemClickListener);
		getGamesGridView().init(itemClickListener);
	}

	/**
	 * Each getter looks the child up by id on every call. The cast fails if the layout puts
	 * another view type under that id.
	 */
	public ScrollView getGamesScrollView() {
		return (ScrollView) findViewById(R.id.gamewallGamesScrollView);
	}

	public OffersView getGamesListView() {
		return (OffersView) findViewById(R.id.gamewallOffersView);
	}

	public ConnectedView getGamesGridView() {
		return (ConnectedView) findViewById(R.id.gamewallConnectedView);
	}
}
