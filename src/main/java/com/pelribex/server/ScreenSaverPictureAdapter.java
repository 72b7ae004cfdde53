/*
 * Feeds the screen saver's flow view an endless sequence of pictures. The count is
 * Integer.MAX_VALUE whenever there is a picture, and each position maps onto the list by modulo.
 * Each view built records in the activity's currentIndex which picture it shows.
 */
package com.pelribex.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/** The pictures, over and over: position n shows picture n modulo their number. */
class ScreenSaverPictureAdapter extends BaseAdapter {

	private final Context context;
	private final ScreenSaver_Picture activity;

	ScreenSaverPictureAdapter(Context context, ScreenSaver_Picture activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// With no pictures the count is zero, so no position is ever requested.
		return activity.pictures.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return activity.pictures.get(position % activity.pictures.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageBitmap((Bitmap) getItem(position));
		activity.currentIndex = position % activity.pictures.size();
		return view;
	}
}
