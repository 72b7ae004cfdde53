/*
 * Shows keyboards by swapping its children: setKeyboard removes whatever was shown before adding
 * the new one and gives it the stored key listener. setOnKeyClickListener also pushes the listener
 * into the keyboard already shown, so the two calls work in either order.
 */
package com.dalvalio.lib.keyboard.f.view;

import android.content.Context;
import android.view.View;

import com.dalvalio.lib.keyboard.api.KeyClickListener;
import com.dalvalio.lib.keyboard.core.Keyboard;
import com.dalvalio.lib.keyboard.ui.KeyboardView;

/**
 * Shows one keyboard at a time and hands the key listener to each keyboard it shows.
 */
public class KeyboardViewImpl extends KeyboardView {
	private KeyClickListener listener;
	private View candidateView;

	public KeyboardViewImpl(Context context) {
		super(context);
	}

	@Override
	public void setCandidateView(View candidateView) {
		this.candidateView = candidateView;
	}

	@Override
	public void setKeyboard(Keyboard keyboard) {
		removeAllViews();
		keyboard.listener = listener;
		addView(keyboard);
	}

	@Override
	public void switchKeyboard(Keyboard keyboard) {
		setKeyboard(keyboard);
	}

	@Override
	public void setOnKeyClickListener(KeyClickListener listener) {
		this.listener = listener;
		// The cast holds because setKeyboard is the only path shown that adds children, and it
		// adds only keyboards.
		for (int i = 0; i < getChildCount(); i++) {
			((Keyboard) getChildAt(i)).listener = listener;
		}
	}
}
