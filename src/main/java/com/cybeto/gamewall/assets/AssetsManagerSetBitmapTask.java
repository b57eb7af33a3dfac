package com.cybeto.gamewall.assets;

import android.content.Context;
import android.graphics.Bitmap;

import java.net.URL;

/**
 * An image to fetch and decode for AssetsManager.runIconTask, which hands the result to
 * bitmapLoadedPost on the main thread.
 */
public abstract class AssetsManagerSetBitmapTask {

	/**
	 * The URL may be null. runIconTask then skips the fetch and bitmapLoadedPost gets null.
	 */
	final URL url;
	final Context context;
	/**
	 * Images count as drawn for MDPI (160 dpi) unless setSourceImageDPI says otherwise.
	 */
	UnscaledBitmapLoader.ScreenDPI sourceImageDPI = UnscaledBitmapLoader.ScreenDPI.MDPI;
	/**
	 * The caller's own value; AssetsManager does not read it.
	 */
	private Object params;

	public AssetsManagerSetBitmapTask(URL url, Context context) {
		this.url = url;
		this.context = context;
	}

	public void setParams(Object params) {
		this.params = params;
	}

	public Object getParams() {
		return params;
	}

	public void setSourceImageDPI(UnscaledBitmapLoader.ScreenDPI sourceImageDPI) {
		this.sourceImageDPI = sourceImageDPI;
	}

	/**
	 * Gets the decoded image, or null when it could not be fetched or decoded.
	 */
	public abstract void bitmapLoadedPost(Bitmap bitmap);
}
