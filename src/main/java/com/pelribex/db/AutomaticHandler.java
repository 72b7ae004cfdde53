package com.pelribex.db;

import android.os.Handler;
import android.os.Message;

import com.pelribex.R;

/**
 * Messages of the automatic update screen: 8 shows the newest version the server announced, 1 the
 * progress, 2 ends a download (the pictures follow the database when both are updated, then the
 * screen closes), 3 retries a failed download twice before reporting it and closing.
 */
class AutomaticHandler extends Handler {

	private final UpData_Automatic activity;

	AutomaticHandler(UpData_Automatic activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			if (activity.serverRequest.isSuccess()) {
				String info = String.format(activity.getResources().getString(R.string.NewVersion),
						activity.serverRequest.getVersion(), activity.serverRequest.getCreateTime());
				activity.dbNewInfo.setText(info);
				activity.imgNewInfo.setText(info);
			}
			break;
		case 1:
			activity.progress = msg.arg1;
			activity.loadingBar.setProgress(msg.arg1);
			activity.loadInfo.setText(activity.message + msg.arg1 + "%");
			break;
		case 2:
			activity.retryCount = 0;
			if (msg.arg1 == 1 && activity.updateType == 2) {
				activity.startDownload(ArchivesHandler.archiveUrl(2), 2);
				break;
			}
			activity.loadInfo.setText(activity.getResources().getString(R.string.DownloadAccomplish));
			activity.finish();
			break;
		case 3:
			if (++activity.retryCount < 3) {
				activity.startDownload((String) msg.obj, msg.arg1);
				break;
			}
			activity.loadInfo.setText(activity.getResources().getString(R.string.NetworkError));
			activity.started = false;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			}, 3000);
			break;
		}
	}
}
