package com.cybeto.gamewall;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Row of the offers list; it shows the offer's icon and name like a grid cell.
 */
public class OffersItemView extends ConnectedItemView {

	/**
	 * This class adds no behaviour. The three constructors let it be made from code or inflated
	 * from XML, with or without a style.
	 */
	public OffersItemView(Context context) {
		super(context);
	}

	public OffersItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OffersItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
