/*
 * A single shared loader that keeps fetched image bytes in memory, keyed by address string.
 * runIconTask checks that map and fetches on a miss, then stores the bytes and decodes them scaled
 * from the task's source density to the device's. It hands the bitmap to the task on the main
 * thread, or null after a failed fetch or decode.
 */
package com.cybeto.gamewall.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cybeto.sdk.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches images off the main thread and keeps their bytes by address.
 */
public class AssetsManager {

	private static final String TAG = AssetsManager.class.getSimpleName();

	private static AssetsManager instance;

	/**
	 * A concurrent map because pool threads may write it at the same time; no method removes
	 * entries.
	 */
	private final Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();

	public static synchronized AssetsManager getInstance() {
		if (instance == null) {
			instance = new AssetsManager();
		}
		return instance;
	}

	/**
	 * The bytes already fetched from the address, or null.
	 */
	public byte[] getCachedBitmap(Context context, URL url) {
		return url == null ? null : cache.get(url.toString());
	}

	/**
	 * Decodes the bytes as drawn for sourceDensity and scales them to the screen; null bytes give
	 * null.
	 */
	public Bitmap makeBitmap(byte[] bytes, Context context, int sourceDensity) {
		if (bytes == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Example: bytes drawn for MDPI (160) on a 480 dpi screen decode three times larger, so
		// 100 px becomes 300 px.
		options.inDensity = sourceDensity;
		options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	public void runIconTask(final AssetsManagerSetBitmapTask task) {
		// The thread pool executor lets several images load at once instead of one at a time.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				byte[] bytes = getCachedBitmap(task.context, task.url);
				if (bytes == null && task.url != null) {
					try {
						bytes = fetch(task.url);
						// Only a successful fetch is stored, so the next task tries a failed
						// address again.
						cache.put(task.url.toString(), bytes);
					} catch (IOException e) {
						Logger.debug(TAG, e, "Failed to fetch {0}", task.url);
					}
				}
				return makeBitmap(bytes, task.context, task.sourceImageDPI.getDensity());
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				task.bitmapLoadedPost(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static byte[] fetch(URL url) throws IOException {
		InputStream in = url.openStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
