/*
 * A click on the attached view finishes the CorpInfo activity, closing the screen.
 */
package com.pelribex;

import android.view.View;

class CorpInfoExitListener implements View.OnClickListener {

	private final CorpInfo activity;

	CorpInfoExitListener(CorpInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
