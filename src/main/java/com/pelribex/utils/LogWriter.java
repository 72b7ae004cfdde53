/*
 * Appends one time-stamped line per call to a file for each day under the external storage log
 * folder; I/O failures go to the caller.
 */
package com.pelribex.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The app's log files, one a day, in the tcslSystem folder that TCSLApplication makes. */
public class LogWriter {

	public static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tcslSystem/logs";

	public static void write(String msg) throws IOException {
		File dir = new File(LOG_DIR);
		dir.mkdirs();
		Date now = new Date();
		// One Date gives both the file name and the stamp, so a line always lands in the file of
		// its own date.
		File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log");
		FileOutputStream out = new FileOutputStream(file, true);
		try {
			out.write((new SimpleDateFormat("HH:mm:ss").format(now) + " " + msg + "\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
