package com.pelribex.db;

import android.view.View;

/** Downloads the chosen archives, the menu database first, with the controls locked meanwhile. */
class ArchivesUpdateListener implements View.OnClickListener {

	private final UpData_Archives activity;

	ArchivesUpdateListener(UpData_Archives activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.dbUpdateCheck.isChecked() && !activity.imgUpdateCheck.isChecked()) {
			return;
		}
		activity.setControlsEnabled(false);
		int index = activity.dbUpdateCheck.isChecked() ? 1 : 2;
		activity.startDownload(ArchivesHandler.archiveUrl(index), index);
	}
}
