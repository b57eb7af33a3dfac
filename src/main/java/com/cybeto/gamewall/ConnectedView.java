/*
 * A grid of connected app offers that sizes itself to its full content height, so that it can sit
 * inside a scrolling container. init must run before updateView, because init creates the adapter
 * and sets it as the grid's adapter. updateView replaces the adapter contents in one batch, and
 * getView creates or reuses a ConnectedItemView for each position.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.cybeto.sdk.publisher.appoffer.AppOffer;

import java.util.List;

public class ConnectedView extends GridView {

	ArrayAdapter<AppOffer> adapter;
	
	public ConnectedView (Context context) {
		super(context);
	}

	public ConnectedView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConnectedView (Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Integer.MAX_VALUE >> 7 is 16777215, which fits in the size bits of a MeasureSpec. With
	    // AT_MOST, the grid takes as much height as all its rows need instead of scrolling by
	    // itself.
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7,
	                                                 MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public void init (AdapterView.OnItemClickListener itemClickListener) {
		
        
        setOnItemClickListener(itemClickListener);
        
		adapter = new ArrayAdapter<AppOffer>(getContext(), 0) {
			@Override
			public View getView (int position, View convertView, ViewGroup parent) {
				ConnectedItemView view;
				if (convertView == null) {
					// The root of the item layout must be a ConnectedItemView, or this cast
					// throws; it is inflated with no parent.
					view = (ConnectedItemView) inflate (getContext(), R.layout.gamewall_grid_item, null);
					view.init();					
				} else {
					view = (ConnectedItemView) convertView;
				}
				
				// This runs for every bind, including reused views; ConnectedItemView skips the
				// reload when the offer is unchanged.
				view.updateView (adapter.getItem(position));
				
				return view;
			}
		};
		
		setAdapter(adapter);
	}
	
	public void updateView (List<AppOffer> dataList) {
		// Auto-notify is turned off so that clear and each add do not refresh the grid; the single
		// notifyDataSetChanged at the end refreshes it once and turns auto-notify back on.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		
		// The column count comes from a string resource; parseInt throws NumberFormatException if
		// it is not an integer.
		final int numOfColumns = Integer.parseInt(getResources().getString(R.string.bee7_gamewall_grid_columns));
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setNumColumns(numOfColumns);
		}
		else {
			setNumColumns(numOfColumns);
		}
		
		// dataList must not be null; an empty list leaves the grid empty.
		for (AppOffer appOffer : dataList) {
			adapter.add(appOffer);
		}
		adapter.notifyDataSetChanged();
	}
}
