package com.pelribex.db;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelribex.AppSettings;
import com.pelribex.R;

/**
 * Messages of the archive update screen: 8 asks the server for the newest archive version and
 * shows it, 1 shows the download progress, 2 ends a download (going on to the pictures when both
 * were chosen), 3 reports a failed download.
 */
class ArchivesHandler extends Handler {

	private final UpData_Archives activity;

	ArchivesHandler(UpData_Archives activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			activity.serverRequest.checkUpdate(activity, 2);
			if (activity.serverRequest.isSuccess()) {
				activity.statusCode = activity.serverRequest.getVersion();
				activity.statusText = activity.serverRequest.getCreateTime();
				String info = String.format(activity.getResources().getString(R.string.NewVersion), activity.statusCode, activity.statusText);
				activity.dbNewInfo.setText(info);
				activity.imgNewInfo.setText(info);
			} else {
				activity.loadInfo.setText(activity.getResources().getString(R.string.NetworkError));
			}
			break;
		case 1:
			activity.progress = msg.arg1;
			activity.loadingBar.setProgress(msg.arg1);
			activity.loadInfo.setText(activity.message + msg.arg1 + "%");
			break;
		case 2:
			if (activity.downloadIndex == 1 && activity.imgUpdateCheck.isChecked()) {
				activity.startDownload(archiveUrl(2), 2);
				break;
			}
			activity.loadingBar.setVisibility(View.INVISIBLE);
			activity.loadInfo.setText(activity.getResources().getString(R.string.DownloadAccomplish));
			activity.showVersionInfo();
			activity.setControlsEnabled(true);
			break;
		case 3:
			activity.loadingBar.setVisibility(View.INVISIBLE);
			activity.loadInfo.setText(activity.getResources().getString(R.string.NetworkError));
			activity.setControlsEnabled(true);
			break;
		}
	}

	/** The archive of the given index (1: menu database, 2: pictures) on the server. */
	static String archiveUrl(int index) {
		return "HTTP://" + AppSettings.getInstance().getServerIp() + ":9000/db/" + (index == 1 ? "TCSLData.zip" : "pictures.zip");
	}
}
