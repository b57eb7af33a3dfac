/*
 * A grid cell that shows one app offer's localized name and icon. onFinishInflate binds the child
 * views and, when a font file name is configured, applies that font from the assets to the title.
 * updateView rebinds the cell only when it is given a different offer object, and then starts an
 * asynchronous icon load on the shared AssetsManager. Because the adapter recycles cells, the load
 * callback writes the bitmap only if the cell still shows the offer the load was started for.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybeto.gamewall.assets.AssetsManager;
import com.cybeto.gamewall.assets.AssetsManagerSetBitmapTask;
import com.cybeto.gamewall.assets.UnscaledBitmapLoader;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

public class ConnectedItemView extends LinearLayout {

	/**
	 * The fully qualified class name is used as the logging tag.
	 */
	private static final String TAG = ConnectedItemView.class.getName();

	ImageView icon; 
	TextView title;
	ProgressBar spinner;
	/**
	 * Holds the offer the cell is bound to; updateView and the icon callback compare against it by
	 * reference.
	 */
	AppOffer installedApp;

	public ConnectedItemView (Context context) {
		super(context);
	}

	public ConnectedItemView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConnectedItemView (Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout, since findViewById returns null otherwise
        // and later calls on these fields would fail.
        icon = (ImageView) findViewById(R.id.gamewallGamesGridItemIcon);
        title = (TextView) findViewById(R.id.gamewallGamesGridItemTitle);
        spinner = (ProgressBar) findViewById(R.id.gamewallGamesGridItemSpinner);
        
        // Any failure while reading the resource or creating the typeface is only logged, and the
        // title keeps its default font.
        try {
	        String fontFile = getContext().getResources().getString(R.string.bee7_font_file);
	        if (Utils.hasText(fontFile)) {
				//init font
				Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/" + fontFile);
				title.setTypeface(typeface);
	        }
        } catch (Exception ex) {
        	Logger.debug(TAG, ex, "Failed to load font");
		}
	}

	/**
	 * Called once by the grid adapter right after inflation and does nothing.
	 */
	public void init () {
	}


	public void updateView (AppOffer installedApp) {
		// This is a reference comparison, so rebinding the same offer object skips the text update
		// and the icon reload, and the current icon stays.
		if (this.installedApp != installedApp) {
			this.installedApp = installedApp;
			
        	title.setText(installedApp.getLocalizedName());
        	
            // The source DPI is parsed from a string resource and handed to the task along with
            // the icon URL.
            UnscaledBitmapLoader.ScreenDPI sourceImageDPI = UnscaledBitmapLoader.ScreenDPI.parseDensity(getResources().getString(R.string.bee7_gamewallSourceIconDPI));


            AssetsManagerSetBitmapTask task = new AssetsManagerSetBitmapTask(installedApp.getIconUrl(GameWallLogic.getAppOfIconUrlSize(getResources())), getContext()) {
				@Override
				public void bitmapLoadedPost(Bitmap bitmap) {
					// Ignore results for an offer this view no longer shows
					if (getParams() == ConnectedItemView.this.installedApp) {
						icon.setImageBitmap(bitmap);
						// A null bitmap clears the icon and shows the spinner in its place; a
						// loaded bitmap hides the spinner.
						if (bitmap == null) {
							spinner.setVisibility(View.VISIBLE);
						} else {
							spinner.setVisibility(View.GONE);
						}
					}
				}
			};
			// The params tie this task to the offer, which the callback compares with the cell's
			// current offer to drop stale results.
			task.setParams(installedApp);
	        task.setSourceImageDPI(sourceImageDPI);
	        AssetsManager.getInstance().runIconTask(task);
		}
	}
}
