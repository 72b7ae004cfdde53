/*
 * Runs a database or image package update without user input, chosen by the integer "Type" extra
 * of the starting intent. onCreate posts the handler's first message, asks serverRequest to check
 * for updates, shows the installed versions, hides the section not being updated and starts the
 * matching download. AutomaticHandler and AutomaticDownloadTask receive this activity and share
 * progress, status text and the retry counter through its package-private fields. All key events
 * are swallowed, so Back does not close the screen.
 */
package com.pelribex.db;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.utils.BackgroundStyler;

public class UpData_Automatic extends TCSLActivity {
	TextView dbNowInfo;
	TextView dbNewInfo;
	TextView imgNowInfo;
	TextView imgNewInfo;
	String statusText;
	String statusCode;
	ProgressBar loadingBar; 
	TextView loadInfo;
	
	private LinearLayout dbLayout;
	private LinearLayout imgLayout;
	private LinearLayout bodyLayout; 
	private TextView titleText; 
		
	int updateType;
	int progress;
	int retryCount;
	String statusDetail;
	String message = "";
	
	Boolean started;
	
     //-----------------------------------------
	 //接收消息，更新UI
	 Handler updateHandler = new AutomaticHandler(this); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_automatic);
		
		dbLayout = (LinearLayout) findViewById(R.id.llDBUpdate);	
		imgLayout = (LinearLayout) findViewById(R.id.llImgUpdate);			
		dbNowInfo = (TextView)findViewById(R.id.tvDBNowInfo);
		dbNewInfo = (TextView)findViewById(R.id.tvDBNewInfo);
		imgNowInfo = (TextView)findViewById(R.id.tvImgNowInfo);
		imgNewInfo = (TextView)findViewById(R.id.tvImgNewInfo);
		loadingBar = (ProgressBar)findViewById(R.id.proLoading);
		loadInfo = (TextView)findViewById(R.id.tvLoadInfo);
		titleText = (TextView)findViewById(R.id.tvTitle);
		bodyLayout = (LinearLayout) findViewById(R.id.llBody);
		
		// started is set before the first handler message, so the handler sees true from its first
		// run.
		started = true;
		
		updateHandler.sendEmptyMessage(8);
		// A missing extra yields -1, which matches none of the branches below, so no download
		// starts; startUpdate(2) still runs regardless of the type.
		updateType = getIntent().getIntExtra("Type", -1);
		startUpdate(2);
		
		BackgroundStyler.getInstance().setBackground(this, titleText, "img_paymobile_success_background_red.png", null, null);
		BackgroundStyler.getInstance().setBackground(this, bodyLayout, "img_paymobile_success_background_white.png", null, null);
		
		if(!appConfig.getDbVersion().equals(""))
			dbNowInfo.setText(String.format(getResources().getString(R.string.NowVersion), appConfig.getDbVersion(),appConfig.getDbTime()));
		if(!appConfig.getImgVersion().equals(""))
			imgNowInfo.setText(String.format(getResources().getString(R.string.NowVersion), appConfig.getImgVersion(),appConfig.getImgVersionDate()));
			
		if(updateType==0){
			imgLayout.setVisibility(View.GONE);
			startDownload("HTTP://" + appConfig.getServerIp() + ":9000/db/TCSLData.zip", 1);
		} 
		else if(updateType==1){		
			dbLayout.setVisibility(View.GONE);	
			startDownload("HTTP://" + appConfig.getServerIp() + ":9000/db/pictures.zip", 2);
	    }
		else if(updateType==2){
			// Type 2 leaves both sections visible but starts only the database download here.
			startDownload("HTTP://" + appConfig.getServerIp() + ":9000/db/TCSLData.zip", 1);
		} 
		
	}
	
		
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				break;
			default:break; 
			}
		}
		// Returning true consumes every key event, Back included.
		return true;
	}
	
	/**
	 * 启动下载任务
	 * @param url
	 */
	protected final void startDownload(String url, int index) {
		loadingBar.setVisibility(View.VISIBLE);
		        
		// progress is zeroed before the task starts, so it counts from 0 for each download.
		progress = 0;
		new AutomaticDownloadTask(this, url, index).start();
	}
	
	/**
	 * 启动检测更新
	 * @param type 检查类型
	 */
	final void startUpdate(int type){
		// Delegates to serverRequest, inherited from TCSLActivity, passing this activity along
		// with the check type.
		this.serverRequest.checkUpdate(this, type);
	}

}
