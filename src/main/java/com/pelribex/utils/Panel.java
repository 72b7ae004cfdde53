package com.pelribex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * The ordering screen's left panel (class and type lists). It keeps the screen that listens to it
 * and the interpolator its slide uses.
 */
public class Panel extends LinearLayout {

	/** A screen that holds a panel. */
	public interface PanelListener {
	}

	private PanelListener panelListener;
	private Interpolator interpolator;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanelListener(PanelListener listener) {
		panelListener = listener;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}
}
