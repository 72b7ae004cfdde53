package com.pelribex.db;

import android.os.Message;

/**
 * The automatic update's download: as {@link ArchivesDownloadTask}, with the version the server
 * announced; message 2 or 3 carries the archive index in arg1 and the address in obj.
 */
class AutomaticDownloadTask extends Thread {

	private final UpData_Automatic activity;
	private final String url;
	private final int index;

	AutomaticDownloadTask(UpData_Automatic activity, String url, int index) {
		this.activity = activity;
		this.url = url;
		this.index = index;
	}

	@Override
	public void run() {
		int what = 2;
		try {
			ArchivesDownloadTask.install(activity, ArchivesDownloadTask.download(url, activity.updateHandler), index,
					activity.serverRequest.getVersion(), activity.serverRequest.getCreateTime());
		} catch (Exception e) {
			activity.statusDetail = String.valueOf(e.getMessage());
			what = 3;
		}
		activity.updateHandler.sendMessage(Message.obtain(activity.updateHandler, what, index, 0, url));
	}
}
