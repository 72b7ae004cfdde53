package com.pelribex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Skin loader: sets a view's background from the images in the /tcslSystem folder. A name ending
 * in ".xml" stands for a button made of a normal and a pressed image; any other name is one image.
 * Where the skin images are missing the view keeps the background its layout gives it.
 */
public class BackgroundStyler {

	private static final BackgroundStyler instance = new BackgroundStyler();

	public static BackgroundStyler getInstance() {
		return instance;
	}

	public void setBackground(Context context, View view, String image, String normalImage, String pressedImage) {
		Drawable drawable;
		if (image.endsWith(".xml")) {
			Drawable normal = load(context, normalImage);
			Drawable pressed = load(context, pressedImage);
			if (normal == null || pressed == null) {
				return;
			}
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, pressed);
			states.addState(new int[] {}, normal);
			drawable = states;
		} else {
			drawable = load(context, image);
		}
		if (drawable != null) {
			view.setBackgroundDrawable(drawable);
		}
	}

	private Drawable load(Context context, String name) {
		File file = new File(Environment.getExternalStorageDirectory(), "tcslSystem" + File.separator + name);
		return file.isFile() ? Drawable.createFromPath(file.getPath()) : null;
	}
}
