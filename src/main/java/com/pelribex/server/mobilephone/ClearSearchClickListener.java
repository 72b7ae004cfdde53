/*
 * Empties the bill screen's search field and hides its clear icon.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	ClearSearchClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.edtSearch.setText("");
		activity.hideClearIcon();
	}
}
