/*
 * Screen that shows the installed database and image package versions and lets the user download
 * newer ones. Button listeners, a message handler and a download task each receive this activity.
 * Most fields are package-private, which lets those classes in this package read and write
 * progress, state and status text. startDownload resets the counters and launches a task.
 * setControlsEnabled switches the buttons and checkboxes together. onCreate must bind every view
 * before showVersionInfo and the first handler message, because both touch them.
 */
package com.pelribex.db;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.utils.BackgroundStyler;

public class UpData_Archives extends TCSLActivity {
	CheckBox dbUpdateCheck;
	CheckBox imgUpdateCheck;
	private TextView dbNowInfo;
	TextView dbNewInfo;
	private TextView imgNowInfo;
	TextView imgNewInfo;
	ProgressBar loadingBar; 
	TextView loadInfo;
	Button cancelButton;
	Button updateButton;
	
	private LinearLayout titleLayout;  
	private RelativeLayout bodyLayout; 	
	Animation animation;  
	
	int progress;
	int state;
	String message = "";
	String statusText;
	String statusCode;
	String statusDetail;
	
	int downloadIndex;
	
     //-----------------------------------------
	 //接收消息，更新UI
	 Handler updateHandler = new ArchivesHandler(this); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_archives);
		
		titleLayout = (LinearLayout) findViewById(R.id.llTitle);
		bodyLayout = (RelativeLayout) findViewById(R.id.rlBody);		
		dbUpdateCheck = (CheckBox) findViewById(R.id.chkDBUpdate);
		dbNowInfo = (TextView)findViewById(R.id.tvDBNowInfo);
		dbNewInfo = (TextView)findViewById(R.id.tvDBNewInfo);
		imgNowInfo = (TextView)findViewById(R.id.tvImgNowInfo);
		imgNewInfo = (TextView)findViewById(R.id.tvImgNewInfo);
		imgUpdateCheck = (CheckBox) findViewById(R.id.chkImgUpdate);
		loadingBar = (ProgressBar)findViewById(R.id.proLoading);
		loadInfo = (TextView)findViewById(R.id.tvLoadInfo);
		updateButton= (Button) findViewById(R.id.btnUpDate);
		cancelButton = (Button)findViewById(R.id.btnCancel);
		
		showVersionInfo();
		
	    
		// Only the title and body get plain backgrounds (the last two arguments are null); the two
		// buttons below also get normal and pressed images.
		BackgroundStyler.getInstance().setBackground(this, titleLayout, "img_system_settings_red.png", null, null);
		BackgroundStyler.getInstance().setBackground(this, bodyLayout, "img_system_settings_white.png", null, null);
		
		BackgroundStyler.getInstance().setBackground(this, updateButton, "xml_btn_red.xml", "img_but_addorder_normal.png", "img_btn_addorder_pressed.png");
		BackgroundStyler.getInstance().setBackground(this, cancelButton, "xml_btn_red.xml", "img_but_addorder_normal.png", "img_btn_addorder_pressed.png");
		
		// Both listeners are built with this activity so they can reach its controls and its
		// startDownload and setControlsEnabled methods.
		cancelButton.setOnClickListener(new ArchivesCancelListener(this));
		updateButton.setOnClickListener(new ArchivesUpdateListener(this));
		
		// downloadIndex is reset before the first handler message is posted, so message 8 always
		// starts from index 0.
		downloadIndex = 0;
		updateHandler.sendEmptyMessage(8);
	}
	
		
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true for every event consumes all keys, including Back, so none reach the
		// default handling and Back never closes the screen; the switch itself changes nothing.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				break;
			default:break; 
			}
		}
		return true;
	}
	
	/**
	 * 初始化当前系统版本，最新版本信息
	 */
	final void showVersionInfo(){
		//显示当前版本信息
		if(!appConfig.getDbVersion().equals(""))
			dbNowInfo.setText(String.format(getResources().getString(R.string.NowVersion), appConfig.getDbVersion(),appConfig.getDbTime()));
		// Each version line is set only when its version string is non-empty; otherwise the text
		// from the layout stays. The NowVersion format takes the version first, then its date.
		if(!appConfig.getImgVersion().equals(""))
			imgNowInfo.setText(String.format(getResources().getString(R.string.NowVersion), appConfig.getImgVersion(),appConfig.getImgVersionDate()));
	}

	/*
	 * 下载更新包
	 * 
	 * @param url 下载地址
	 * 
	 * @param index 1：数据库、2：图片
	*/
	protected final void startDownload(String url, int index) {
		// The bar is shown and progress zeroed before the task starts, so the first progress the
		// task reports counts up from 0 rather than from a previous download.
		loadingBar.setVisibility(View.VISIBLE);
				
		progress = 0;
		new ArchivesDownloadTask(this, url, index).start();
	}

	/**
	 * 设置按钮和选项是否可用
	 */
	final void setControlsEnabled(Boolean enabled) {
		// One flag drives all four controls, so the buttons and both checkboxes are always enabled
		// or disabled together.
		updateButton.setEnabled(enabled);
		cancelButton.setEnabled(enabled);
		dbUpdateCheck.setEnabled(enabled);
		imgUpdateCheck.setEnabled(enabled);
	}

}
