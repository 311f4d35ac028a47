package com.fenletro.cloud.utils;

import android.graphics.Bitmap;

/**
 * Bitmap scaling for the snapshot screen.
 */
public class BitmapUtil {

	/** A copy of bitmap scaled to width x height (the aspect ratio is the caller's). */
	public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
