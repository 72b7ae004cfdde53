/*
 * Runs the main table-state screen: a grid of tables with a left sliding menu, background polling
 * for revoked bills, and a bound push service. onCreate builds the TableStateView, wires the menu
 * fragment, binds views, loads data and listeners, then binds PushService. Table taps go through
 * tableEventListener, and the "Type" extra from the launching intent decides whether a tap opens
 * an ordering screen or returns a table code to the caller. pollHandler drives two
 * self-rescheduling server polls whose callbacks share appState, the tip icon and the destroyed
 * flag, which stops rescheduling once the activity is gone.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelribex.R;
import com.pelribex.check.ProgressListener;
import com.pelribex.net.SoapClient;
import com.pelribex.push.PushService;
import com.pelribex.push.ServiceCloseListener;
import com.pelribex.request.BillListRequest;
import com.pelribex.request.CheckRevokeBillRequest;
import com.pelribex.request.CheckRevokeRequest;
import com.pelribex.request.ChangePointStateRequest;
import com.pelribex.request.PingRequest;
import com.pelribex.server.mobilephone.addorder.Mob_Addorder;
import com.pelribex.server.mobilephone.audit.Mob_Bill_Check;
import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Home;
import com.pelribex.server.mobilephone.crm.VipSaleActivity;
import com.pelribex.server.mobilephone.paydirect.TableEventListener;
import com.pelribex.server.mobilephone.paydirect.TableStateView;
import com.pelribex.slidemenu.BaseSlidingFragmentActivity;
import com.pelribex.slidemenu.SlidingMenu;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.DateUtil;
import com.pelribex.utils.ElasticScrollView;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.SoundPlayer;
import com.pelribex.utils.XmlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Mob_Table_State extends BaseSlidingFragmentActivity implements ProgressListener {
	/**
	 * Plain handler given to every SoapClient; the polling messages use pollHandler instead.
	 */
	private Handler handler = new Handler();
	/**
	 * 20 * 1000 = 20000 ms between CheckRevoke polls, which pollHandler runs as message 3.
	 */
	private int newRvPollDelay = 20 * 1000; //HasNewRv轮询间隔
	/**
	 * 30 * 60 * 1000 = 1800000 ms, so about 30 minutes between HasRvBill polls, which run as
	 * message 4.
	 */
	private int rvBillPollDelay = 30 * 60 * 1000; //HasRvBill轮询间隔
	private LeftFragment leftFragment;
	private SoundPlayer soundPlayer;
	private Vibrator vibrator;
	private MessageTip messageTip; 
	private MessageDialog messageDialog; //显示改台结果
	private ConfirmDialog confirmDialog; //询问改台
	private ImageView menuImage;
	private ImageView tipImage; //提醒标记
	/**
	 * Read from the "Type" extra in initData; onItemClick acts only on "Main", "Cha" or "Tra", so
	 * any other value makes table taps do nothing.
	 */
	private String tableType; //区分调用方式的类型(Main/Cha/Tra)
	/**
	 * Set to the serialized bill list on each successful loadBillList; it is written but not read
	 * anywhere else.
	 */
	private String billXml;
	/**
	 * Replaced with tableStateView.getPointNames() on every bill-list load, so alerts are matched
	 * against the tables currently shown.
	 */
	private ArrayList<String> tableNames = new ArrayList<String>();
	private int screenWidth;	
	private TableStateView tableStateView;

	private PushService pushService;
	/**
	 * Set first thing in onDestroy; poll callbacks check it before rescheduling, because a
	 * response can still arrive after pending messages were removed.
	 */
	private boolean destroyed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_table_state_v4);

		// The listener is set before initSlidingMenu commits the fragment, so menu taps reach
		// onIndex.
		leftFragment = new LeftFragment();
		leftFragment.listener = this;

		// Created before initSlidingMenu and bindViews, because bindViews hands it its area list,
		// scroll view and container.
		tableStateView = new TableStateView(this, appState);
		tableStateView.setCompactMode(true);

		initSlidingMenu();
		bindViews();
		// Must follow bindViews because it changes tipImage, and must precede bindListeners' use
		// of the hezi views, which bindViews also assigns.
		initData();
		bindListeners();
		// Also called again in onRestart and onStop.
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		bindPushService();
	}

	/**
	 * Forwards the url, equID and equDesp extras from the launching intent; BIND_AUTO_CREATE
	 * starts the service if needed, and pushService is filled in later by onServiceConnected.
	 */
	private void bindPushService() {
		Intent intent = new Intent(Mob_Table_State.this, PushService.class);
		intent.putExtra("url", getIntent().getStringExtra("url"));
		intent.putExtra("equID", getIntent().getStringExtra("equID"));
		intent.putExtra("equDesp", getIntent().getStringExtra("equDesp"));
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume shows table states that were changed in screens opened from
		// here.
		tableStateView.refresh();
	}

	/**
	 * Sizes come from the screen width. For example, at 1080 px the shadow is 1080 / 40 = 27 px
	 * and the behind offset is 1080 / 3 = 360 px, so the open menu covers about two thirds of the
	 * screen.
	 */
	private void initSlidingMenu() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setShadowWidth(screenWidth / 40);
		slidingMenu.setBehindOffset((screenWidth / 3));
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
		slidingMenu.setFadeEnabled(true);
		slidingMenu.setBehindScrollScale(0.333f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setBehindContentView(R.layout.common_left_layout);

		FragmentManager mFragment = getSupportFragmentManager();
		FragmentTransaction mTransaction = mFragment.beginTransaction();
		// Puts the menu fragment into the container inside common_left_layout, which
		// setBehindContentView installed just above.
		mTransaction.replace(R.id.main_left_fragment, leftFragment);
		mTransaction.commit();
	}

	@Override
	protected void onRestart() {
		Log.d("Mob_Table_State","onRestart");

		// Menu item 0 sets the booked-checked flag, so coming back from the booking screen hides
		// the reminder icon.
		if (appState.isBookedChecked()) {
			tipImage.setVisibility(View.GONE);
		}

		if (tableStateView != null) {
			tableStateView.refresh();
		}
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}

	@Override
	protected void onStop() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Set before the message queue is cleared, so a response arriving later sees the flag and
		// queues nothing new.
		destroyed = true;
		pollHandler.removeCallbacksAndMessages(null);

		if (tableStateView != null) {
			tableStateView.release();
		}

		// Wrapped because menu item 10 may already have unbound the connection, and unbinding an
		// unbound connection throws.
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
	
	@Override
	public void onIndex(int index) {
		Intent intent = new Intent();
		MobclickAgent.onEvent(this, "mob_table_state_left_click_" + String.valueOf(index));
		switch (index) {
			case 0://在线预约
				// Unlike case 1, this marks bookings as checked, so onRestart hides the reminder
				// icon.
				appState.setBookedChecked(true);
				intent.setClass(Mob_Table_State.this, Mob_Booked.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				slidingMenu.showContent();
				break;
	
			case 1://预约
				intent.setClass(Mob_Table_State.this, Mob_Booked.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				slidingMenu.showContent();
				break;
	
			case 2://账单审核
				CrmConfig.applyConfig(appState);
				intent.setClass(Mob_Table_State.this, Mob_Bill_Check.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				slidingMenu.showContent();
				break;
	
			case 3://查询会员
				intent.setClass(Mob_Table_State.this, Mob_Query_VIP.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				slidingMenu.showContent();
				break;
				
			case 4://CRM
				openCrm();
				slidingMenu.showContent();
				break;
	
			case 5://直接结账
				Intent m_pay_direct = new Intent();
				m_pay_direct.setClass(Mob_Table_State.this, Mob_Pay_Direct.class);
				startActivity(m_pay_direct);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				slidingMenu.showContent();
				break;
	
			case 6://合子码查询
				// Only opens the code overlay with an empty input; the code is checked in
				// confirmButton's listener.
				slidingMenu.showContent();
				heziCodeLayout.setVisibility(View.VISIBLE);
				heziCodeInput.setText("");
				break;
	
			case 7://下单
				// The table code is set to "-1" and iType 1 is passed before opening the ordering
				// screen.
				String str = "-1";
				intent.setClass(Mob_Table_State.this, Mob_Addorder.class);
				intent.putExtra("iType", 1);
				appState.setTableCode(str);
				startActivity(intent);
				slidingMenu.showContent();
				break;
				
			case 10://退出
				// Closes the push connection, unbinds and sends a Ping before finishing; the
				// unbind in onDestroy then fails inside its try block.
				unbindPushService();
				notifyExit();
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
		}
	}

	/**
	 * CRM type "0" configures CrmConfig, with fixed shop values in demo mode and empty terminal
	 * and merchant names, then opens Mob_CRM_Home with from = 1; any other type opens
	 * VipSaleActivity.
	 */
	private void openCrm() {
		if (appState.getCrmType().equals("0")) {
			CrmConfig.applyConfig(appState);
			if (appState.isDemoMode()) {
				CrmConfig.setShopId("3590");
				CrmConfig.setShopName("2968");
			}
			CrmConfig.setTerminalNo("");
			CrmConfig.setMcName("");
			Intent intent = new Intent();
			intent.putExtra("from", 1);
			intent.setClass(Mob_Table_State.this, Mob_CRM_Home.class);
			startActivity(intent);

		} else {
			openActivity(VipSaleActivity.class);
		}
	}

	/**
	 * closeConnection is skipped when the service never connected, but unbinding is still
	 * attempted.
	 */
	private void unbindPushService() {
		if (pushService != null) {
			pushService.closeConnection();
		}
		unbindService(serviceConnection);

	}

	/**
	 * onServiceConnected keeps the PushService taken from its binder, so unbindPushService can
	 * close it. Nothing is done on disconnect.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder s) {
			pushService = ((PushService.PushBinder) s).getService();
			pushService.setCloseListener(new ServiceCloseListener() {
				@Override
				public void onClosed() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}
					});
				}
			});
		}
	};

	@SuppressLint("NewApi")
	private void bindViews() {
		menuImage = (ImageView) findViewById(R.id.table_state_menu);
		tipImage = (ImageView) findViewById(R.id.table_state_tip);
		// Hands the grid's three host views to tableStateView before initData calls load().
		tableStateView.setAreaList((RecyclerView) findViewById(R.id.table_state_area));
		tableStateView.setScrollView((ElasticScrollView) findViewById(R.id.table_state_grid));
		tableStateView.setContainer((ViewGroup) findViewById(R.id.table_state_group));
		// The hezi overlay fields are assigned here and used by bindListeners and menu item 6.
		heziCodeLayout = (RelativeLayout) findViewById(R.id.rl_hezi_code);
		confirmButton = (Button) findViewById(R.id.bt_confirm);
		heziCodeInput = (EditText) findViewById(R.id.et_hezi_code);
	}

	private void initData() {
		messageTip = new MessageTip(this);
		messageDialog = new MessageDialog(this);
		confirmDialog = new ConfirmDialog(this);
		soundPlayer = new SoundPlayer(this);
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

		tableType = getIntent().getStringExtra("Type");

		// The filter and the listener are set before load(), so the first load already uses them
		// and reports to tableEventListener.
		tableStateView.setStateFilter("1=1");
		tableStateView.setTableListener(tableEventListener);
		tableStateView.load();

		// The first HasRvBill check runs at once with type "0"; later checks from message 4 use
		// "1".
		pollRvBill("0");
		// The 20-second HasNewRv loop starts only when booking tips are on, and only then is the
		// reminder icon's visibility set.
		if (appState.isBookedTip()) {
			pollHandler.sendEmptyMessageDelayed(3, newRvPollDelay);
			if (appState.isBookedChecked()) {
				tipImage.setVisibility(View.GONE);
			} else {
				tipImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key presses are consumed here, so Back never leaves this screen; leaving goes
		// through menu item 10. Other keys and the key-up event go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void bindListeners() {
		menuImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				slidingMenu.showMenu(true);
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty input only shows a toast. Otherwise the keyboard is hidden and the text is
				// compared with appState.getHeziPermission(): a match closes the overlay and opens
				// Mob_Hezi_Bill, and a mismatch leaves the overlay open with an error toast.
				if (heziCodeInput.getText().toString().equals("")) {
					Toast.makeText(Mob_Table_State.this, "请输入授权码", Toast.LENGTH_SHORT).show();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(heziCodeInput.getApplicationWindowToken(), 0);
					}
					if (heziCodeInput.getText().toString().equals(appState.getHeziPermission())) {
						heziCodeLayout.setVisibility(View.GONE);
						Intent intent = new Intent();
						intent.setClass(Mob_Table_State.this, Mob_Hezi_Bill.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} else {
						Toast.makeText(Mob_Table_State.this, "密码错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		heziCodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the overlay's own background dismisses it.
				heziCodeLayout.setVisibility(View.GONE);
			}
		});
	}

	TableEventListener tableEventListener = new TableEventListener() {
		@Override
		public void onError(String mesage) {

		}

		@Override
		public void onSuccess(String dateTime) {
			// The server time from a table load is parsed to millis and passed to DateUtil
			// together with the current local time.
			DateUtil.getInstance().setTimeOffset(Mob_Table_State.this, DateUtil.getInstance().parseToMillis(dateTime),
					DateUtil.getInstance().currentTimeMillis());
		}

		@Override
		public void onItemClick(View view, int position, Cursor data) {
			// _State must be numeric text, or parseInt throws NumberFormatException.
			int tableState = Integer.parseInt(data.getString(data.getColumnIndex("_State")));

			// "Main" stores the row as the current table. For example, _id "A01" and _Name "Hall"
			// give the table name "<A01-Hall>" and the table names "A01-Hall". States 3 and 5 open
			// Mob_Server_Main, 1 and 4 open Mob_Open_Table, 2 asks to change the point state, and
			// any other state is ignored.
			if (tableType.equals("Main")) {
				String areaCoding = data.getString(data.getColumnIndex("_id"));
				String areaName = data.getString(data.getColumnIndex("_Name"));
				appState.setTableCode(areaCoding);
				appState.setTableName("<" + areaCoding + "-" + areaName + ">");
				appState.setTableNames(areaCoding + "-" + areaName);

				if (tableState == 3 || tableState == 5) {
					Intent intent = new Intent();
					intent.setClass(Mob_Table_State.this, Mob_Server_Main.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else if (tableState == 1 || tableState == 4) {
					Intent intent = new Intent();
					intent.setClass(Mob_Table_State.this, Mob_Open_Table.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else if (tableState == 2) {
					confirmDialog.showMessage(getResources().getString(R.string.UpdateChangePoint), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							// getTableCode() returns the _id stored a moment ago for this row.
							changePointState(appState.getTableCode());
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					});
				}
			} else if (tableType.equals("Cha")) {
				// "Cha" returns any table not in state 3 or 4 as the TableCode extra with result
				// -1, which is RESULT_OK, and closes with a left slide.
				if (tableState != 3 && tableState != 4) {
					Intent intent = new Intent();
					intent.putExtra("TableCode", data.getString(data.getColumnIndex("_id")));
					Mob_Table_State.this.setResult(-1, intent);
					Mob_Table_State.this.finish();
					Mob_Table_State.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			} else if (tableType.equals("Tra")) {
				// Same return path as "Cha", but tables in state 1 or 4 are the ones excluded.
				if (tableState != 1 && tableState != 4) {
					Intent intent = new Intent();
					intent.putExtra("TableCode", data.getString(data.getColumnIndex("_id")));
					Mob_Table_State.this.setResult(-1, intent);
					Mob_Table_State.this.finish();
					Mob_Table_State.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	};

	/**
	 * Message 3 runs pollNewRv and message 4 runs pollRvBill("1"); other codes are ignored. Each
	 * poll queues its next message only after its response, so each loop has at most one request
	 * in flight.
	 */
	@SuppressLint("HandlerLeak") private Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3: //轮询HasNewRv
					pollNewRv();
					break;
				case 4: //轮询HasRvBill
					pollRvBill("1");
					break;
			}
		}
	};

	//查询是否有新的Rv,有则加载单据列表
	public void pollNewRv() {
		CheckRevokeRequest request = new CheckRevokeRequest();
		SoapClient client = new SoapClient(request, appState, handler);
		client.sendRequest(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element xml) {
				// The NewRvTime timestamp is stored on every success, even when HasNewRv is not
				// "1".
				String time = xml.getElementsByTagName("NewRvTime").item(0).getTextContent();
				appState.setTimeStamp(time);

				boolean tip = "1".equals(xml.getElementsByTagName("HasNewRv").item(0).getTextContent());
				if (tip) {
					loadBillList();
				}
				if (destroyed) return;
				// The pending message 3 is removed before queueing a new one, so the loop never
				// runs twice at once; the 20 s wait counts from the response, not from the
				// request.
				pollHandler.removeMessages(3);
				pollHandler.sendEmptyMessageDelayed(3, newRvPollDelay);
			}

			@Override
			public void onError(boolean isNetError, Element xml, IOException exception) {
				// Errors reschedule too, so a failed request does not end the loop.
				if (destroyed) return;
				pollHandler.removeMessages(3);
				pollHandler.sendEmptyMessageDelayed(3, newRvPollDelay);
			}
		});
	}

	//查询HasRvBill,有则响铃、振动并显示提醒
	private void pollRvBill(final String type) {
		CheckRevokeBillRequest request = new CheckRevokeBillRequest(type);
		SoapClient client = new SoapClient(request, appState, handler);
		client.sendRequest(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element xml) {
				// "1" plays the alert sound, vibrates for 3000 ms, shows the icon and clears
				// booked-checked, so onRestart will not hide the icon until bookings are viewed.
				boolean tip = "1".equals(xml.getElementsByTagName("HasRvBill").item(0).getTextContent());
				if (tip) {
					soundPlayer.soundPool.play(SoundPlayer.alertSound, 1, 1, 1, 0, 1);
					vibrator.vibrate(3000);
					tipImage.setVisibility(View.VISIBLE);
					appState.setBookedChecked(false);
				}
				if (destroyed) return;
				pollHandler.removeMessages(4);
				pollHandler.sendEmptyMessageDelayed(4, rvBillPollDelay);
			}

			@Override
			public void onError(boolean isNetError, Element xml, IOException exception) {
				if (destroyed) return;
				pollHandler.removeMessages(4);
				pollHandler.sendEmptyMessageDelayed(4, rvBillPollDelay);
			}
		});
	}

	/**
	 * 更新桌位状态
	 * @param pointCode
	 */
	private void changePointState(String pointCode) {
		// Sends the change through fetchWithRetry. On success the server's Msg is shown, and
		// closing that dialog refreshes the grid.
		ChangePointStateRequest request = new ChangePointStateRequest(pointCode);
		SoapClient client = new SoapClient(request, appState, handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element xml) {
				messageDialog.showMessage(xml.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageDialog.dismiss();
						tableStateView.refresh();
					}
				});
			}

			@Override
			public void onError(boolean isNetError, Element xml, IOException exception) {
				// On a network error no message is shown. Otherwise the error response must contain
				// Msg.
				if (!isNetError) {
					messageTip.show(xml.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * 加载单据列表,匹配到桌位或条码时提醒
	 */
	public void loadBillList() {
		BillListRequest request = new BillListRequest();
		SoapClient client = new SoapClient(request, appState, handler);
		client.sendRequest(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element xml) {

				// Point names are read at response time, so bills are matched against the current
				// grid.
				tableNames = tableStateView.getPointNames();
				// The response is turned into a string and parsed again, which gives a separate
				// Document whose root is searched for BillList.
				billXml = XmlUtils.toXmlString(xml);
				Document doc = XmlUtils.parse(billXml);
				Element root = doc.getDocumentElement();
				Element bill;

				NodeList billList = root.getElementsByTagName("BillList").item(0).getChildNodes();
				for (int i = 0; i < billList.getLength(); i++) {
					bill = (Element) billList.item(i);
					String barCode = bill.getAttribute("BarCode");
					String name = bill.getAttribute("Name");
					// A bill with a Name alerts only if that name equals a shown table; a bill
					// with no Name but a BarCode always alerts. The first hit returns, so one load
					// gives at most one alert. For example, with tables ["A01", "A02"] and bills
					// Name="B09", then Name="" with BarCode="123", the first bill is skipped and
					// the second one alerts.
					if (!name.equals("")) { //匹配到桌位
						for (int j = 0; j < tableNames.size(); j++) {
							if (tableNames.get(j).equals(name)) {
								soundPlayer.soundPool.play(SoundPlayer.alertSound, 1, 1, 1, 0, 1);
								vibrator.vibrate(3000);
								tipImage.setVisibility(View.VISIBLE);
								appState.setBookedChecked(false);
								return;

							}
						}
					} else if (!barCode.equals("")) {
						soundPlayer.soundPool.play(SoundPlayer.alertSound, 1, 1, 1, 0, 1);
						vibrator.vibrate(3000);
						tipImage.setVisibility(View.VISIBLE);
						appState.setBookedChecked(false);
						return;
					}
				}
			}

			@Override
			public void onError(boolean isNetError, Element xml, IOException exception) {
			}
		});
	}

	/**
	 * 退出时通知服务端
	 */
	protected void notifyExit() {
		PingRequest request = new PingRequest();
		SoapClient client = new SoapClient(request, appState, handler);
		client.sendRequest(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element xml) {
			}

			@Override
			public void onError(boolean isNetError, Element xml, IOException exception) {
			}
		});
	}

	/**
	 * Set in bindViews; shown by menu item 6 and hidden by a correct code or by a tap on the
	 * overlay.
	 */
	RelativeLayout heziCodeLayout;
	Button confirmButton;
	EditText heziCodeInput;
	/**
	 * Assigned in initSlidingMenu and used by onIndex and the menu button to open or close the
	 * menu.
	 */
	public SlidingMenu slidingMenu;
}
