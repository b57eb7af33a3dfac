package com.cybeto.gamewall.assets;

import java.util.Locale;

/**
 * Names the screen density that source images were drawn for, so they are scaled from it.
 */
public class UnscaledBitmapLoader {

	public enum ScreenDPI {
		/**
		 * Dots per inch, the same values as Android's DisplayMetrics density constants.
		 */
		LDPI(120),
		MDPI(160),
		HDPI(240),
		XHDPI(320),
		XXHDPI(480),
		XXXHDPI(640);

		private final int density;

		ScreenDPI(int density) {
			this.density = density;
		}

		/**
		 * "mdpi", "hdpi", "xhdpi" and so on, in any case.
		 */
		public static ScreenDPI parseDensity(String name) {
			// Locale.US keeps "xhdpi" upper-casing to XHDPI under any default locale, including
			// Turkish. An unknown name makes valueOf throw IllegalArgumentException.
			return valueOf(name.trim().toUpperCase(Locale.US));
		}

		public int getDensity() {
			return density;
		}
	}
}
