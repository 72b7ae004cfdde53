/*
 * Zips the log directory and uploads it together with the user's feedback text, allowing at most
 * three successful uploads per day. A tap on commit runs uploadLogs, which first asks canUpload to
 * check the daily quota, a mounted SD card and that log files exist. It then rebuilds TCSLLOGS.zip
 * and passes its path to sendFeedback. The upload result returns through callbacks that switch to
 * the UI thread. On success every file in the log folder is deleted and the day's count is stored
 * as JSON in config, the same record that hasUploadQuota reads.
 */
package com.pelribex.server.mobilephone;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.logfeedback.FeedbackInfo;
import com.pelribex.logfeedback.FeedbackUploader;
import com.pelribex.utils.LoadingDialog;
import com.pelribex.utils.LogWriter;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Mob_FeedBack extends TCSLFragmentActivity {
	private EditText infoEdit;
	private ImageView backView;
	private Button commitButton;
	
	MessageTip toaster;
	LoadingDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_feedback);
		initHelpers();
		bindViews();
		bindListeners();
	}
	
	private void initHelpers() {
		toaster = new MessageTip(this);
		loadingDialog = new LoadingDialog(this);
	}

	private void bindListeners(){
		//返回
		this.backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mob_FeedBack.this.finish();
			}
		});

		this.commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadLogs();
			}
		});
	}
	
	private void bindViews() {
		this.backView = (ImageView)this.findViewById(R.id.iv_back);
		this.infoEdit = (EditText)this.findViewById(R.id.et_info);
		this.commitButton = (Button)this.findViewById(R.id.btn_commit);	
	}
	
	private void uploadLogs() {
		if(!canUpload()){
			return;
		}
		File logsFolder = new File(LogWriter.LOG_DIR);
		
		// create zip file
		File zipFile = new File(logsFolder, "TCSLLOGS.zip");
		// An old archive is deleted first so that it is neither listed nor packed into the new
		// one.
		if(zipFile.exists()){
			zipFile.delete();
		}
		// The folder is listed before the new zip exists, so the archive holds only log files.
		List<File> logFiles = Arrays.asList(logsFolder.listFiles());
		
		try {
			ZipUtil.zipFiles(logFiles, zipFile);// pack into TCSLLOGS.zip
			// Upload starts only when zipping succeeded; a zip failure shows a toast and nothing
			// is sent.
			sendFeedback(zipFile.getAbsolutePath());
		} catch (IOException e) {
			toaster.show("压缩文件失败");
		}
	}
	
	
	private boolean canUpload(){
		//check upload count today
		if(!hasUploadQuota()){
			toaster.show("每天最多上传3次传输日志");
			return false;
		}

		//check has sd card
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			toaster.show("没有SD卡");
			return false;
		}
		// check log file exists
		File logsFolder = new File(LogWriter.LOG_DIR);
		
		List<File> logFiles = new ArrayList<File>();
		if(logsFolder.exists()){
			logFiles = Arrays.asList(logsFolder.listFiles());
		}
		
		// A missing folder leaves the list empty, so it is reported the same way as an empty
		// folder.
		if(logFiles.size() == 0){
			toaster.show("没有日志文件");
			return false;
		}
		return true;
	}
	
	
	private void sendFeedback(String logPath){
		FeedbackUploader uploader = FeedbackUploader.getInstance();
		// The feedback text is prefixed with "反馈:" and the device is identified as the device name
		// and id joined by an underscore.
		FeedbackInfo feedbackInfo = new FeedbackInfo(config.getShopCode(), config.getCorpName(), "智能POS"+config.getAppVersionName(), config.getDeviceName()+"_"+config.getDevId(), "反馈:"+this.infoEdit.getText().toString(), logPath);
		
		loadingDialog.show();
		uploader.upload(feedbackInfo, new FeedbackUploader.UploadCallback() {
			@Override
			public void onSuccess(FeedbackUploader.UploadCallback callback) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						toaster.show("上传成功");
						// Only successful uploads are counted, because the count is recorded
						// inside clearLogs and never on failure.
						clearLogs();
					}
				});

			}
			
			@Override
			public void onFailure(FeedbackUploader.UploadCallback callback, int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						toaster.show(message);
					}
				});
			}
			
		});
	}
	
	private void clearLogs(){
		//delete all logs
		File logsFolder = new File(LogWriter.LOG_DIR);
		if(logsFolder.exists()) {
			File[] logFiles = logsFolder.listFiles();
			// This also removes TCSLLOGS.zip, which was created inside the same folder.
			for(File f : logFiles) {
				f.delete();
			}
		}
		// record
		recordDailyUpload();
	}
	
	private void recordDailyUpload(){
		
		String strJson = config.getFeedbackInfo();
		
		String todayDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		
		// parse json
		DailyUploadRecord record;
		try{
			record = new Gson().fromJson(strJson, DailyUploadRecord.class);
			int count = record.getCount();
			String date = record.getDate();
			
			// A record for today gains one, so 2 becomes 3; a record for any other day is reset to
			// today with a count of 1.
			if(date.equals(todayDate)){
				count++;
				record.setCount(count);
			} else {
				record.setDate(todayDate);
				record.setCount(1);
			}
		} catch (Exception e){
			// json is null or parse failed.
			record = new DailyUploadRecord();
			record.setDate(todayDate);
			record.setCount(1);
		}
		// Saved as JSON with keys a and b, which is the form hasUploadQuota parses.
		config.setFeedbackInfo(new Gson().toJson(record));
	}
	
	
	private boolean hasUploadQuota(){
		
		String strJson = config.getFeedbackInfo();

		// parse json
		try{
			DailyUploadRecord record = new Gson().fromJson(strJson, DailyUploadRecord.class);
			int count = record.getCount();
			String date = record.getDate();
			String todayDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
			
			// A record from another day means today's count starts fresh, so an upload is allowed.
			if(!date.equals(todayDate)){
				return true;
			}else if(count < 3){
				return true;
			} else{
				return false;
			}
		} catch (Exception e){
			// json is null or parse failed.
			return true;
		}
	}
	
	
	public static class DailyUploadRecord {
		// field names are the JSON keys of the stored record
		String a;
		/**
		 * Holds the date in yyyyMMdd format in a and the number of successful uploads on that date
		 * in b.
		 */
		int b;
		public String getDate() {
			return a;
		}
		public void setDate(String date) {
			this.a = date;
		}
		public int getCount() {
			return b;
		}
		public void setCount(int count) {
			this.b = count;
		}
	}
	
}
