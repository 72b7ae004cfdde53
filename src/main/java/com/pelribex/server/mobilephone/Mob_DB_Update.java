/*
 * Downloads a data package from the configured server, unpacks it into the app's database
 * directory and records its version. All UI work runs in messageHandler, keyed by message codes,
 * and the download thread and the text fetch post to it. Each resume posts 5, which fetches
 * info.xml; onText stores the reply and posts 6, which shows the server's version and clicks the
 * update button when it differs from the stored one. The download posts 1 for progress and, on an
 * exact size match, 2 then 4. Message 4 unzips, saves the version, reopens the database manager
 * and leaves through the settings button.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.db.DbHelper;
import com.pelribex.check.TextListener;
import com.pelribex.server.mobilephone.crm.data.WriteLogHelper;
import com.pelribex.utils.ClickUtils;
import com.pelribex.utils.LoadingDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.XmlUtils;
import com.pelribex.utils.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 下载数据包
 */
public class Mob_DB_Update extends TCSLFragmentActivity implements TextListener{

	private View settingButton;
	private Button updateButton ;
	private TextView nowInfoView;
	private TextView newInfoView;
	private ProgressBar progressBar;
	private TextView loadInfoView;
	private LoadingDialog loadingDialog;
	private DbHelper settings;
	private int pendingState;
	private int requestType;
	/**
	 * Written by the download thread and read by message 1 on the UI thread; totalBytes is the
	 * Content-Length reported by the first connection.
	 */
	private int downloadedBytes;
	private int totalBytes;
	private String createTime;
	private MessageTip toaster;
	/**
	 * Stays empty until message 6 parses info.xml; message 4 checks for empty to decide between
	 * fetching again and saving the version.
	 */
	private String latestVersion = "";
	private int codeOne = 13;
	private int codeTwo = 17;
	private int codeThree = 18;
	private int codeFour = 19;
	/**
	 * Set by onText and parsed by message 6.
	 */
	private String xmlContent = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_update);

		bindViews();
		initData();
		bindListeners();
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}

	private void initData() {
		this.requestType = this.getIntent().getIntExtra("type",0);		
		this.pendingState = 0;
		// The current version line is filled in only when a version has already been stored.
		if(!this.config.getDbVersion().equals("")){
			nowInfoView.setText(String.format(getResources().getString(R.string.NowVersion),this.config.getDbVersion(),this.config.getDbTime()));	
		}	
		
		this.settings = this.config.getDataDb();
		toaster = new MessageTip(this);
		loadingDialog = new LoadingDialog(this);
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Every resume, including the first, schedules the version check 100 ms later, so a newer
		// server version can start a download without a tap.
		this.messageHandler.sendEmptyMessageDelayed(5, 100);
	}
	
	/**
	 * 绑定控件
	 */
	private void bindViews(){
		this.settingButton = (View)this.findViewById(R.id.btnSettingSystem);
		this.updateButton = (Button)this.findViewById(R.id.btnUpdate);
		this.nowInfoView = (TextView)this.findViewById(R.id.tvDBNowInfo);
		this.newInfoView = (TextView)this.findViewById(R.id.tvDBNewInfo);		
		this.progressBar = (ProgressBar)this.findViewById(R.id.proLoading);
		this.loadInfoView = (TextView)this.findViewById(R.id.tvLoadInfo);
	}
	/**
	 * 绑定监听
	 */
	private void bindListeners(){
		this.updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click that ClickUtils.isFastClick(500) reports as too quick is ignored, so one
				// tap cannot start two download threads.
				if(!ClickUtils.isFastClick(500)){
					setButtonsEnabled(false);
					downloadPackage("HTTP://"+config.getServerIp()+":9000/db/TCSLData.zip");
				}
			}
		});
		this.settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(Mob_DB_Update.this, "test", "系统设置按键测试");
				Mob_DB_Update.this.finish();
				Mob_DB_Update.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns true for every key event, Back included, so none is passed on; the settings
		// button is the way out.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
		}
		return true;
	}
	
	@Override
	protected void onRestart() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}
	@Override
	protected void onStop() {
		// Drops pending messages so that a scheduled version check or late progress updates do not
		// act on a stopped page.
		this.messageHandler.removeCallbacksAndMessages(null);
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}

	/**
	 * 按钮disable处理
	 * aBoo:是否可用
	 */
	private void setButtonsEnabled(Boolean aBoo){
		// The update button is hidden rather than disabled, and settings is disabled, so neither
		// can start another action during a download.
		this.updateButton.setVisibility(aBoo ? View.VISIBLE : View.INVISIBLE);
		this.settingButton.setEnabled(aBoo);
	}
	
	/**
	 * 下载数据
	 */
	protected void downloadPackage(final String url){
		
	    // 设置进度条
        this.progressBar.setVisibility(View.VISIBLE);
        // Reset before the thread starts, because the end check compares this counter with
        // totalBytes.
        this.downloadedBytes = 0;

		// 下载压缩包
		new Thread() {		
			public void run() {
				InputStream is = null;
				FileOutputStream fis = null;

				HttpClient client = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(url);


				try {
					// This connection is used only for the expected size; the body is read through
					// a second request by HttpClient, and the two are compared after the copy.
					HttpURLConnection conn = (HttpURLConnection) new  URL(url).openConnection();
					conn.connect();
					totalBytes = conn.getContentLength();

					HttpEntity entity = client.execute(getRequest).getEntity();
					long length = entity.getContentLength();
					is = entity.getContent();
					// A body of 1000 bytes or less is treated as too small and reported as a
					// network error.
					if (length > 1000 && is != null) {
						// Same path that message 4 unzips from.
						File file = new File(Environment.getExternalStorageDirectory(), "tcslSystem" + File.separator + "TCSLData.zip");
						fis = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						do {
							int numread = is.read(buf);
							if (numread == -1) {
								break;
							}
							fis.write(buf, 0, numread);
							downloadedBytes+=numread;
							
							// One progress message is posted for each chunk of up to 1024 bytes.
							messageHandler.sendEmptyMessage(1);
						} while (true);
					} else {
						StatService.onEvent(Mob_DB_Update.this, "update_small", "数据包过小");
						messageHandler.sendEmptyMessage(3);
					}
					

					// Only an exact match with the first connection's length posts 2 (reset the
					// UI) and then 4 (unpack), in that order.
					if(totalBytes==downloadedBytes){
						messageHandler.sendEmptyMessage(2);
						messageHandler.sendEmptyMessage(4);
					}else{
						StatService.onEvent(Mob_DB_Update.this, "update_exception", "数据包大小异常");
						messageHandler.sendEmptyMessage(3);
					}

				} catch (FileNotFoundException e) {
					StatService.onEvent(Mob_DB_Update.this, "update_fileexception", "文件异常");
					messageHandler.sendEmptyMessage(3);

				} catch (IOException e) {
					StatService.onEvent(Mob_DB_Update.this, "update_ioexception", "io异常");
					messageHandler.sendEmptyMessage(3);

				} catch (Exception e) {
					messageHandler.sendEmptyMessage(3);
				} finally {
					// Runs on success and on failure, so the file is flushed and both streams are
					// closed before the thread ends.
					if (fis != null) {
						try {
							fis.flush();
							((FileOutputStream) fis).close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(is != null) {
						try {
							((InputStream) is).close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	private Handler messageHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					// The 100L makes the product long, so large sizes do not overflow int; for
					// example 512000 of 2048000 bytes gives 51200000 / 2048000 = 25, shown as 25%.
					long percent = downloadedBytes * 100L / totalBytes;
					loadInfoView.setText("菜品档案下载中 " + percent+ "%");
					progressBar.setProgress((int)percent);
					break;
				case 2:
					setButtonsEnabled(true);
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setProgress(0);
					loadInfoView.setText(getResources().getString(R.string.DownloadAccomplish));
					break ;
				case 3:
					setButtonsEnabled(true);
					progressBar.setVisibility(View.INVISIBLE);
					loadInfoView.setText(getResources().getString(R.string.NetworkError));
					break ;
				case 4:
					// 下载完成：解压数据包，保存版本信息后返回系统设置；解压失败则提示错误并留在本页
					File file = new File(Environment.getExternalStorageDirectory() + File.separator + "tcslSystem" + File.separator + "TCSLData.zip");
					// Only its parent is used: the package is unpacked into the directory that
					// holds the app's databases.
					File menuFile = new File(Mob_DB_Update.this.getDatabasePath("TCSLMenu.db").getAbsolutePath());
					try {
						ZipUtil.unzip(file, menuFile.getParentFile().getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
						WriteLogHelper.logCanyin(Mob_DB_Update.this, "exception", e.getMessage());
						messageHandler.sendEmptyMessage(3);
						break;
					}
					if(latestVersion.equals("")){
						// 尚未取得最新版本信息，重新获取
						messageHandler.sendEmptyMessage(5);
					}else{
						config.setDbVersion(latestVersion);
						config.setDbTime(createTime);
						if(!config.getDbVersion().equals("")){
							nowInfoView.setText(String.format(getResources().getString(R.string.NowVersion),config.getDbVersion(),config.getDbTime()));
						}
					}
					// The manager is initialised again so it opens the unpacked files, and the
					// settings click then finishes the page with the slide animation.
					com.pelribex.db.DatabaseManager.getInstance().init(getApplicationContext());
					settingButton.performClick();
					break ;
				case 5:
					//获取档案版本
					TextFetcher.fetch(Mob_DB_Update.this,"HTTP://"+config.getServerIp()+":9000/info.xml");
					loadingDialog.show();
					break;
				
				
				case 6:
					try {
						Document document = XmlUtils.parse(xmlContent);
						
						// Takes the first "archives" element and lists all its descendant elements
						// in document order; the first one carries the version and createTime
						// attributes.
						NodeList childNodes = ((Element) document.getDocumentElement().getElementsByTagName("archives").item(0)).getElementsByTagName("*");
						latestVersion = ((Element)childNodes.item(0)).getAttribute("version");
						createTime = ((Element)childNodes.item(0)).getAttribute("createTime");
						newInfoView.setText(String.format(getResources().getString(R.string.NewVersion),latestVersion,createTime));
						// An empty version, or one equal to the stored version, does not start a
						// download.
						if(!latestVersion.equals("") && !latestVersion.equals(config.getDbVersion())){
							updateButton.performClick();
						}
					} catch (Exception e) {
						// Any failure, such as a missing archives element, ends here with a toast,
						// and no download starts.
						toaster.show("未检测到最新档案版本。");
					}
					break;
			}
		}
	};
	@Override
	public void onText(String fetchedText) {
		// Parsing is handed to message 6 so that it runs in handleMessage with the other UI
		// updates.
		this.loadingDialog.dismiss();
		this.xmlContent = fetchedText;
		messageHandler.sendEmptyMessage(6);
		
	}

	
	
}
