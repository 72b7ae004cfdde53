/*
 * Decodes a picture file into a bitmap, giving null when it cannot.
 */
package com.pelribex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Loads a picture file. */
public class ImageLoader {

	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
