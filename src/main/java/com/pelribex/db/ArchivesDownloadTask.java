/*
 * Runs one archive update on its own thread. download streams the file to external storage,
 * install unpacks it and stores the version, and run reports the outcome to the screen's
 * updateHandler. The static download and install take all their inputs as parameters, so
 * AutomaticDownloadTask reuses them.
 */
package com.pelribex.db;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.pelribex.AppSettings;
import com.pelribex.utils.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an archive (index 1: the menu database, 2: the pictures) into /tcslSystem, posting
 * message 1 with the percentage in arg1, unpacks it (the database into the databases folder, the
 * pictures into /tcslSystem) and records the new version; then posts message 2, or 3 on failure.
 */
class ArchivesDownloadTask extends Thread {

	private final UpData_Archives activity;
	private final String url;
	private final int index;

	ArchivesDownloadTask(UpData_Archives activity, String url, int index) {
		this.activity = activity;
		this.url = url;
		this.index = index;
	}

	@Override
	public void run() {
		// Set before any work so the handler's message 2 knows which archive finished and whether
		// the pictures come next.
		activity.downloadIndex = index;
		try {
			install(activity, download(url, activity.updateHandler), index, activity.statusCode, activity.statusText);
			activity.updateHandler.sendEmptyMessage(2);
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null" instead of
			// throwing.
			activity.statusDetail = String.valueOf(e.getMessage());
			activity.updateHandler.sendEmptyMessage(3);
		}
	}

	static File download(String url, Handler handler) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 throws, which run turns into message 3.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		// getContentLength is -1 when the server sends no length, and then no progress messages
		// are posted.
		long total = conn.getContentLength();
		// The file takes the url's last path segment as its name: .../db/TCSLData.zip is saved as
		// tcslSystem/TCSLData.zip.
		File file = new File(Environment.getExternalStorageDirectory(), "tcslSystem" + File.separator + url.substring(url.lastIndexOf('/') + 1));
		file.getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (Exception e) {
			in.close();
			conn.disconnect();
			throw e;
		}
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					// Percent of the bytes received so far, posted after every chunk: 4096 of
					// 16384 gives arg1 25.
					handler.sendMessage(Message.obtain(handler, 1, (int) (done * 100 / total), 0));
				}
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}

	static void install(Context context, File zip, int index, String version, String createTime) throws Exception {
		AppSettings settings = AppSettings.getInstance();
		if (index == 1) {
			// The database zip is unpacked beside TCSLData.db. The database is reopened before the
			// new version and time are stored.
			ZipUtil.unzip(zip, context.getDatabasePath("TCSLData.db").getParent());
			DatabaseManager.getInstance().init(context);
			settings.setDbVersion(version);
			settings.setDbTime(createTime);
		} else {
			ZipUtil.unzip(zip, zip.getParent());
			settings.setImgVersion(version);
			settings.setImgVersionDate(createTime);
		}
	}
}
