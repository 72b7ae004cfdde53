/*
 * Login screen activity: it shows the device code, app version and demo state, sends the typed
 * user name and password as a SOAP login request, stores the returned device, version and CRM
 * details in configHelper, CrmConfig and CrmSession, then opens Mob_Table_State. While resumed it
 * polls the server's info.xml through pollHandler every retryDelay ms, and opens the database
 * update screen when the reported archive version differs from configHelper's database version.
 * pollActive, set in onResume and cleared in onPause, gates every re-post from the network
 * callbacks, so polling stops once the screen leaves the foreground. Lifecycle methods start the
 * status service on create, resume and non-exit stop, stop it on destroy, and run setup and
 * teardown chosen by configHelper.getEquipment(). An EventBus subscription closes the screen when
 * a CRM login mode message arrives.
 */
package com.pelribex.server.mobilephone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.weipass.a.a.b.w;
import cn.weipass.a.a.v;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.pelribex.R;
import com.pelribex.TCSLApplication;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.bean.LoginModeMessage;
import com.pelribex.net.SoapClient;
import com.pelribex.net.SoapClient.SoapResultListener;
import com.pelribex.print.base.UmsPrinterManager;
import com.pelribex.request.LoginRequest;
import com.pelribex.request.UpdateDevInfoRequest;
import com.pelribex.request.VersionRequest;
import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Login;
import com.pelribex.server.mobilephone.crm.session.CrmSession;
import com.pelribex.server.mobilephone.setting.Mob_Setting_System;
import com.pelribex.utils.ClickUtils;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.ScreenUtil;
import com.pelribex.utils.SoundPlayer;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MobileMain extends TCSLFragmentActivity {

	private InputMethodManager inputMethodManager;
	private static SharedPreferences prefs;
	private Vibrator vibrator;
	/**
	 * Set to true only by the double back press that finishes the screen; onStop reads it to skip
	 * restarting the status service while exiting. initState sets it to false before any onStop
	 * can run.
	 */
	public Boolean exitRequested;

	private EditText userNameEdit;
	private EditText passwordEdit;
	private LinearLayout settingLayout;
	private Button loginButton;
	private LinearLayout dbUpdateLayout;
	private LinearLayout rootLayout;
	private Button deleteUserButton;
	private Button deletePasswordButton;
	private TextView infoText;
	private LinearLayout usernameLayout;
	private LinearLayout passwordLayout;
	private TextView demoText;
	private MessageTip alertDialog;
	private ConfirmDialog confirmDialog;

	private SoundPlayer versionChecker;

	private Calendar calendar = Calendar.getInstance();
	private Handler handler = new Handler();
	private static WindowManager windowManager = null;
	private static WindowManager.LayoutParams layoutParams = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mobilemain);
		// bindViews must run before initState, because initState writes into userNameEdit and
		// refreshInfo writes into infoText and demoText.
		bindViews();
		initState();
		bindListeners();

		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.log("onResume", "onResume");
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		int mode = configHelper.getEquipment();
		if(mode == 2 || mode == 10) {
			// For equipment modes 2 and 10, w.e().a is given a callback whose two a methods only
			// log and whose b method does nothing.
			w.e().a(MobileMain.this, new v.a_2() {

				@Override
				public void b() {

				}

				@Override
				public void a() {
					AppLog.log("旺Pos服务连接成功");
				}

				@Override
				public void a(String s) {
					AppLog.log("旺Pos服务连接失败");
				}
			});
		} else if(configHelper.getEquipment() == 7) {
			// Mode 7 gets the UmsPrinterManager instance here; onDestroy destroys it.
			UmsPrinterManager.getInstance(this);
		}
		// Re-arms polling: the flag lets callbacks re-post, removeMessages leaves at most one
		// queued poll, and the first poll runs 500 ms after resume.
		pollActive = true;
		pollHandler.removeMessages(2);
		pollHandler.sendEmptyMessageDelayed(2, 500);
	}

	@Override
	protected void onPause() {
		// The queued poll is dropped, and a request already in flight no longer re-posts message 2
		// from its callback.
		pollActive = false;
		pollHandler.removeMessages(2);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Leaving the screen without the double back exit keeps the status service running.
		if (!exitRequested) {
			TCSLApplication.getInstance().dataHelper.startStatusService(this);
		}
		pollHandler.removeMessages(2);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		TCSLApplication.getInstance().dataHelper.stopStatusService(this);
		// Passing null clears every queued message, both poll (2) and update (3), so none reaches
		// a destroyed screen.
		pollHandler.removeCallbacksAndMessages(null);
		int mode = configHelper.getEquipment();
		if(mode == 2 || mode == 10) {
			w.e().a();
			AppLog.log("MobileMain", "wpos 服务关闭");
		}else if(mode == 7) {
			UmsPrinterManager.getInstance(this).destroy();
		}else if(mode == 11){
			// For mode 11, a failure of logoutDefault is printed and ignored so that teardown
			// continues.
			try {
				com.landicorp.android.eptapi.client.MasterControllerClient.getInstance().logoutDefault();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Pairs with the register call in initState.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the settings screen started from settingLayout; the footer is rebuilt
		// from whatever configHelper now holds.
		case 1:
			refreshInfo();
			break;
		default:
			break;
		}
	}

	private void bindViews() {
		userNameEdit = (EditText) findViewById(R.id.edtUserName);
		passwordEdit = (EditText) findViewById(R.id.edtPassWord);
		settingLayout = (LinearLayout) findViewById(R.id.btnSetting);
		loginButton = (Button) findViewById(R.id.btnLogin);
		dbUpdateLayout = (LinearLayout) findViewById(R.id.btn_db_update);
		rootLayout = (LinearLayout) findViewById(R.id.llAll);
		deleteUserButton = (Button) findViewById(R.id.btn_delete_user);
		deletePasswordButton = (Button) findViewById(R.id.btn_delete_password);
		infoText = (TextView) findViewById(R.id.tv_info);
		demoText = (TextView) findViewById(R.id.tv_Demo);
		usernameLayout = (LinearLayout) findViewById(R.id.ll_login_username);
		passwordLayout = (LinearLayout) findViewById(R.id.ll_login_pwd);

	}

	private void initState() {
		ScreenUtil.getInstance().init(getApplicationContext());
		alertDialog = new MessageTip(this);
		confirmDialog = new ConfirmDialog(this);
		prefs = getSharedPreferences("TCSLSetting", 0);
		exitRequested = false;
		versionChecker = new SoundPlayer(this);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Prefills the stored server code and puts the cursor after its last character.
		if (configHelper.isRememberUser()) {
			userNameEdit.setText(configHelper.getServerCode());
			userNameEdit.setSelection(userNameEdit.getText().toString()
					.length());
		}

		windowManager = (WindowManager) this.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = ((TCSLApplication) getApplication()).getWindowParams();
		refreshInfo();
		EventBus.getDefault().register(this);
	}

	private void bindListeners() {
		deleteUserButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				userNameEdit.setText("");
			}
		});
		deletePasswordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				passwordEdit.setText("");
			}
		});
		// Message 3 in pollHandler reaches this same listener through performClick.
		dbUpdateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("type", 1);
				intent.setClass(MobileMain.this, Mob_DB_Update.class);
				startActivity(intent);
				MobileMain.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both values are trimmed, so leading or trailing spaces never reach the server.
				login(userNameEdit.getText().toString().trim(), passwordEdit
						.getText().toString().trim());
			}
		});
		settingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MobileMain.this, Mob_Setting_System.class);
				startActivityForResult(intent, 1);
				MobileMain.this.overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			}
		});
		// Tapping outside the fields hides the soft keyboard.
		rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(
						userNameEdit.getWindowToken(), 0);
			}
		});
		userNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean isFocused) {
				if (isFocused) {
					usernameLayout
							.setBackgroundResource(R.drawable.shape_line_focused);
				} else {
					usernameLayout
							.setBackgroundResource(R.drawable.shape_line_normal);
				}
			}
		});
		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean isFocused) {
				if (isFocused) {
					passwordLayout
							.setBackgroundResource(R.drawable.shape_line_focused);
				} else {
					passwordLayout
							.setBackgroundResource(R.drawable.shape_line_normal);
				}
			}
		});

		findViewById(R.id.iv_move_to_vip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MobileMain.this, Mob_CRM_Login.class);
						startActivity(intent);
						MobileMain.this.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_right_out);
						// The CRM login screen replaces this one instead of stacking on it.
						finish();
					}
				});

	}

	private void refreshInfo() {
		// An empty device code shows the no_empower text instead of DeviceNumber followed by the
		// code; both forms then add the version and server_tip.
		String equNo = configHelper.getDevCode();
		if (equNo.equals("")) {
			infoText.setText(getResources().getString(R.string.no_empower)
					+ "    " + getResources().getString(R.string.Version)
					+ configHelper.getAppVersionName() + "    "
					+ getResources().getString(R.string.server_tip));
		} else {
			infoText.setText(getResources().getString(R.string.DeviceNumber)
					+ configHelper.getDevCode() + "    "
					+ getResources().getString(R.string.Version)
					+ configHelper.getAppVersionName() + "    "
					+ getResources().getString(R.string.server_tip));
		}
		if (configHelper.isDemoMode()) {
			demoText.setTextColor(getResources().getColor(R.color.red));
			demoText.setText(getResources().getString(R.string.MobDemoMode));
		} else {
			demoText.setText("");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back finishes only when pressed again within 2 s (ClickUtils.isFastClick(2000));
			// otherwise a toast is shown. Every back key-down is consumed here, while the key-up still goes to
			// super.
			if (ClickUtils.isFastClick(2000)) {
				exitRequested = true;
				finish();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.SuperMainBack),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * Used only as a fallback when the login reply's version data could not be read; the result is
	 * stored asynchronously.
	 */
	protected void fetchServerVersion() {
		VersionRequest request = new VersionRequest();
		SoapClient client = new SoapClient(request, configHelper, handler);
		client.sendRequest(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element element) {
				String serverVersion = element.getElementsByTagName("Version")
						.item(0).getTextContent();
				configHelper.setServerVersion(serverVersion);
			}

			@Override
			public void onError(boolean isNetError, Element element,
					IOException e) {
				// Network errors and replies without an element change nothing; only a Msg
				// containing the command_notexit text stores default_server_version.
				if (!isNetError) {
					if (element != null) {
						String msg = element.getElementsByTagName("Msg").item(0)
								.getTextContent();
						if (msg.contains(getResources().getString(
								R.string.command_notexit))) {
							configHelper
									.setServerVersion(
											getResources().getString(
													R.string.default_server_version));
						}
					}
				}
			}
		});
	}

	public void login(final String username, String password) {
		LoginRequest loginRequest = new LoginRequest(username, password);
		SoapClient client = new SoapClient(loginRequest, configHelper, handler);
		// The reply element is handled in onSuccess; a non-network error shows the server's Msg
		// text in alertDialog, and network errors show nothing.
		client.fetchWithRetry(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element element) {
				// The previous CRM session is cleared before this reply fills it again.
				CrmSession.clear();
				String serverVersion = "";
				String webSocketUrl = "";
				String webSocketPort = "";
				configHelper.setDevCode(element.getElementsByTagName("DevCode")
						.item(0).getTextContent());
				// The server code is taken from the edit box, not the username argument; the
				// password box is emptied after a successful login.
				configHelper.setServerCode(userNameEdit.getText().toString()
						.trim());
				passwordEdit.setText("");

				try {
					String versions = element.getElementsByTagName("Versions")
							.item(0).getTextContent();
					// Drops the last dotted part, e.g. "5.2.1" gives "5.2". A value with no dot
					// makes substring(0, -1) throw, so serverVersion stays empty.
					serverVersion = versions.substring(0,
							versions.lastIndexOf("."));
					configHelper.setServerVersion(serverVersion);

					Element crmLoginEmp = (Element) element
							.getElementsByTagName("CrmLoginEmp").item(0);
					String loginId = crmLoginEmp.getAttribute("LoginID");
					String loginName = crmLoginEmp.getAttribute("LoginName");
					String loginCode = crmLoginEmp.getAttribute("LoginCode");
					CrmConfig.setShopId(loginId);
					CrmSession.getInstance().setLoginId(loginId);
					CrmSession.getInstance().setLoginName(loginName);
					CrmSession.getInstance().setLoginCode(loginCode);
				} catch (Exception e) {
					// Any failure here, including a missing CrmLoginEmp, blanks all CRM fields and
					// requests the version separately. A version already stored just before the
					// failure is kept.
					e.printStackTrace();
					fetchServerVersion();

					CrmConfig.setShopId("");
					CrmSession.getInstance().setLoginId("");
					CrmSession.getInstance().setLoginName("");
					CrmSession.getInstance().setLoginCode("");
				}

				// If WebSocketInfo is missing, the url and port stay empty strings.
				try {
					Element websocketEl = (Element) element
							.getElementsByTagName("WebSocketInfo").item(0);
					webSocketUrl = websocketEl.getAttribute("WebSocketUrl");
					webSocketPort = websocketEl.getAttribute("WebSocketPort");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					Element mcidEl = (Element) element.getElementsByTagName(
							"CrmLoginEmp").item(0);
					String companyId = mcidEl.getAttribute("McID");
					// The McID attribute is stored as the shop name.
					CrmConfig.setShopName(companyId);
				} catch (Exception e) {
					e.printStackTrace();
					CrmConfig.setShopName("");
				}

				try {
					String programVersion = element
							.getElementsByTagName("ProgramVersion").item(0)
							.getTextContent();
					// A non-numeric ProgramVersion throws, leaving the stored integer version
					// unchanged.
					int v = Integer.valueOf(programVersion);
					configHelper.setServerIntVersion(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Node crmIdNode = element.getElementsByTagName("CRMGroupID").item(0);
				// Without a CRMGroupID element the previously stored group id is kept.
				if(crmIdNode != null) {
					String crmGrupId = crmIdNode.getTextContent();
					configHelper.setCrmGroupId(crmGrupId);
				}
				
				
				String url = "http://" + webSocketUrl + ":" + webSocketPort;
				final Intent intent = new Intent(MobileMain.this,
						Mob_Table_State.class);
				intent.putExtra("url", url);
				intent.putExtra("equID", configHelper.getDevId());
				intent.putExtra("equDesp", username);

				// no server version received: ask before continuing
				if (TextUtils.isEmpty(serverVersion)) {
					// "Yes" continues to the main screen; "No" only closes the dialog and leaves
					// the user on the login screen.
					confirmDialog
							.showMessageWithButtons(
									getResources().getString(
											R.string.login_version_tip), "是",
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											confirmDialog.dismiss();
											launchMain(intent);
										}
									}, "否", new OnClickListener() {
										@Override
										public void onClick(View v) {
											confirmDialog.dismiss();
										}
									});
				} else {
					launchMain(intent);
				}
			}

			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if (!isNetError) {
					String msg = element.getElementsByTagName("Msg").item(0)
							.getTextContent();
					alertDialog.show(msg);
				}
			}
		});
	}

	private void launchMain(final Intent intent) {
		// reportDevice is sent without waiting for its reply before the next screen starts.
		reportDevice();
		intent.putExtra("Type", "Main");
		startActivity(intent);
		MobileMain.this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	private void reportDevice() {
		UpdateDevInfoRequest request = new UpdateDevInfoRequest();
		SoapClient client = new SoapClient(request, configHelper, handler);
		// Success and error are both ignored.
		client.sendRequest(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element element) {

			}

			@Override
			public void onError(boolean isNetError, Element element,
					IOException e) {

			}
		});
	}

	/**
	 * Written on the OkHttp callback thread and read by message 3 on the main thread;
	 * sendEmptyMessage posts after the write.
	 */
	private String lastVersion = "";
	/**
	 * Milliseconds between polls, also used after failures: 20 s.
	 */
	private int retryDelay = 20000;
	/**
	 * volatile because OkHttp callbacks read it off the main thread.
	 */
	private volatile boolean pollActive = false;
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;

	// message 2 polls the server's info.xml, message 3 starts a database
	// update when the server reports another version
	Handler pollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// Drops any duplicate poll, so at most one request is started per message.
				pollHandler.removeMessages(2);
				// With no server IP configured no request is made and nothing re-posts, so polling
				// stays off until the next onResume.
				if (!configHelper.getServerIp().equals("")) {
					pollServerInfo();
				}
			} else if (msg.what == 3) {
				if (configHelper.getDbVersion().equals(lastVersion)) {
				} else {
					// A version that differs from the stored database version opens Mob_DB_Update
					// with type 1.
					dbUpdateLayout.performClick();
				}
			}
		};
	};

	protected void pollServerInfo() {
		String serverAddr = configHelper.getServerIp();
		String url = "HTTP://" + serverAddr + ":9000/info.xml";
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(url).get().build();
		client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// A failed request is retried after retryDelay while the screen is active.
				if (pollActive)
					pollHandler.sendEmptyMessageDelayed(2, retryDelay);
			}

			@Override
			public void onResponse(Response response) {
				try {
					String body = response.body().string();
					Document doc = XmlUtils.parse(body);

					Element element = doc.getDocumentElement();
					// getElementsByTagName("*") returns every descendant element of the first
					// archives element in document order.
					NodeList nodeList = ((Element) element.getElementsByTagName("archives")
							.item(0)).getElementsByTagName("*");
					// Takes the first element inside the first archives element.
					Element el = (Element) nodeList.item(0);
					lastVersion = el.getAttribute("version");
					// An absent version attribute reads as "", and then no update check is posted.
					if (pollActive && !lastVersion.equals(""))
						pollHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}

				finally {
					// Re-posts the poll whether parsing succeeded or not, while the screen is active.
					if (pollActive)
						pollHandler
								.sendEmptyMessageDelayed(2, retryDelay);
				}
			}
		});
	}

	/**
	 * Runs on the main thread, so finish() is called from the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LoginModeMessage message) {
		if (message.isCrm()) {
			finish();
		}
	}
}
