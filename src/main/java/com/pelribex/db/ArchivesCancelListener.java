/*
 * Closes the archive update screen when clicked by finishing the UpData_Archives activity.
 */
package com.pelribex.db;

import android.view.View;

/** Closes the archive update screen. */
class ArchivesCancelListener implements View.OnClickListener {

	private final UpData_Archives activity;

	ArchivesCancelListener(UpData_Archives activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
