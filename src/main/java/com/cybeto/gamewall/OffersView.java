/*
 * Shows app offers in a grid inflated from a layout, listing pending-install offers first and
 * capping the visible count until the user taps the load-more text. onFinishInflate finds the
 * child views, init then creates the adapter and click handlers, and updateView fills the adapter.
 * Calling updateView before init fails because the adapter is still null.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

import java.util.List;

public class OffersView extends LinearLayout {
	
	private static final String TAG = OffersView.class.getName();
	
	GridView gamesList;
	TextView moreGames;
	boolean showAllItems = false;
	/**
	 * Cap on visible items while showAllItems is false; updateView replaces it with the value of
	 * the bee7_gamewall_list_items resource.
	 */
	int numOfMaxShownItems = 3;
	
	ArrayAdapter<AppOffer> adapter;

	public OffersView(Context context) {
		super(context);
	}

	public OffersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OffersView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		gamesList = (GridView) findViewById(R.id.gamewallGamesListView);
		moreGames = (TextView) findViewById(R.id.gamewallGamesListLoadMoreText);

		try {
			String fontFile = getContext().getResources().getString(R.string.bee7_font_file);

			if (Utils.hasText(fontFile))
			{
				// Any failure reading or loading the font is logged, and the default typeface
				// stays.
				Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+fontFile);

				moreGames.setTypeface(typeface);
			}
		} catch (Exception ex) {
			Logger.debug(TAG, ex, "Failed to load font");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Measure with a very large AT_MOST height so the grid shows all its rows
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public void init(AdapterView.OnItemClickListener itemClickListener) {
		gamesList.setOnItemClickListener(itemClickListener);
		moreGames.setVisibility(View.VISIBLE);
		// Resets to the capped view each time init runs, so a fresh adapter starts by showing at
		// most numOfMaxShownItems.
		showAllItems = false;
		moreGames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreGames();
			}
		});
		adapter = new ArrayAdapter<AppOffer>(getContext(), 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				OffersItemView itemView;
				
				// Recycled views are reused as they are; only fresh ones need init before
				// updateView fills them.
				if(convertView == null) {
					itemView = (OffersItemView)View.inflate(getContext(), R.layout.gamewall_list_item, null);
					itemView.init();
					
				} else {
					itemView = (OffersItemView)convertView;
					
				}
				itemView.updateView(adapter.getItem(position));
				return itemView;
			}
			
			@Override
			public int getCount() {
				// With 10 offers and a cap of 3, the grid reports 3 until showAllItems is set;
				// with 2 offers it reports 2.
				return showAllItems || super.getCount() < numOfMaxShownItems ? super.getCount() : numOfMaxShownItems;
			}
		};
		gamesList.setAdapter(adapter);
	}
	
	public void updateView(List<AppOffer> dataList) {
		// Change notifications are paused so that clearing and refilling trigger one refresh at
		// the end instead of one per call.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		
		// Both resource strings must parse as integers, or parseInt throws NumberFormatException.
		int numOfColumns = Integer.parseInt(this.getResources().getString(R.string.bee7_gamewall_list_columns));
		int numOfItems = Integer.parseInt(this.getResources().getString(R.string.bee7_gamewall_list_items));
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gamesList.setNumColumns(numOfColumns);
			numOfMaxShownItems = numOfItems;
		} else {
			gamesList.setNumColumns(numOfColumns);
			numOfMaxShownItems = numOfItems;
		}
		
		for (AppOffer appOffer : dataList) {
			// Each pending-install offer goes to the front, so for input A (pending), B, C
			// (pending) the order becomes C, A, B.
			if (appOffer.getState() == AppOffer.State.NOT_CONNECTED_PENDING_INSTALL) {
				adapter.insert(appOffer, 0);
			} else {
				adapter.add(appOffer);
			}
		}
		adapter.notifyDataSetChanged();
		
		// The load-more text is only hidden here, never shown; init is what makes it visible
		// again.
		if (dataList.size() <= numOfMaxShownItems) {
			moreGames.setVisibility(View.GONE);
		}
	}
	
	public void loadMoreGames() {
		// Setting the flag before notifying makes getCount report the full list on the refresh,
		// and requestLayout makes the grid re-measure for the added rows.
		moreGames.setVisibility(View.GONE);
		showAllItems = true;
		adapter.notifyDataSetChanged();
		gamesList.requestLayout();
	}
}
