// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils;

import android.content.Context;

/**
 * The app makes these and sets auto-rotation, but never asks one to load an image, so nothing
 * here loads bitmaps.
 */
public class BitmapUtils {
	public BitmapUtils(Context context) {
	}

	/**
	 * The flag is ignored here, unlike xUtils, which applies it to the images loaded later.
	 */
	public void configDefaultAutoRotation(boolean autoRotation) {
	}
}
