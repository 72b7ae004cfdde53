/*
 * Builds an image key's view as an ImageView centred in a RelativeLayout, where a width or height
 * of -1 means wrap content. createView returns the inner ImageView, while getView returns the
 * container that layouts should add.
 */
package com.dalvalio.lib.keyboard.f.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvalio.lib.keyboard.core.ImageKey;

public class ImageKeyView extends ImageKey {
	private RelativeLayout container;
	private ImageView imageView;

	@Override
	public View createView(Context context) {
		container = new RelativeLayout(context);
		imageView = new ImageView(context);
		int w = width == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
		int h = height == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(imageView, lp);
		if (imageResId != -1) {
			imageView.setImageResource(imageResId);
		}
		if (backgroundResId != -1) {
			container.setBackgroundResource(backgroundResId);
		}
		// This is applied after the resource id, so a set drawable replaces that background.
		if (backgroundDrawable != null) {
			container.setBackgroundDrawable(backgroundDrawable);
		}
		return imageView;
	}

	@Override
	public View getView() {
		return container;
	}

}
