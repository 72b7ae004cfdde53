/*
 * Reads a member card number for the calling screen from a terminal's bound device service,
 * polling a contactless (RF) reader and running a magnetic stripe search side by side under a 20
 * second countdown. onResume binds the service, and its connection callback fills the two reader
 * fields. The Handler then drives both paths with delayed messages, starting the RF open at 500 ms
 * and the magnetic search at 1000 ms after creation. Whichever path reads a number first returns
 * it as the "barCode" extra with RESULT_OK and finishes. Read errors show a dialog that finishes
 * with RESULT_CANCELED, and if both readers fail to start a not-supported dialog appears instead.
 */
package com.pelribex.server.mobilephone.readcard;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.magcard.AidlMagCard;
import com.lkl.cloudpos.aidl.magcard.MagCardListener;
import com.lkl.cloudpos.aidl.magcard.TrackData;
import com.lkl.cloudpos.aidl.rfcard.AidlRFCard;
import com.lkl.cloudpos.util.Debug;
import com.lkl.cloudpos.util.HexUtil;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.MessageDialog;

import java.util.Arrays;

@SuppressLint("NewApi") public class PutDownCard extends TCSLFragmentActivity{
	public AidlRFCard rfCardReader = null;
	public AidlMagCard magCardReader = null;
	private TextView timeText ;
	private MessageDialog tipDialog ;
	/**
	 * Handler message codes; the magnetic search is started by the literal code 5, which has no
	 * named field.
	 */
	private int msgFinish = 1 ;
	private int msgUnsupported = 2;
	private int msgPollMag = 3 ;
	private int msgReadRf = 4 ;
	/**
	 * Shared by the countdown timer and the magnetic search timeout, so both run for 20 000 ms.
	 */
	private long timeoutMillis = 20*1000 ;
	/**
	 * Both flags start true and are cleared separately when a reader cannot be started, so
	 * fallbackIfNoReader reacts only after the second failure.
	 */
	private boolean magAvailable = true ;
	private boolean rfAvailable = true ;
	
	/**
	 * Runs on the main thread and drives the RF loop. msgPollMag opens the reader and msgReadRf
	 * checks for a card. Each failure reschedules one of them one second later.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message message){
			if(message.what == msgFinish){
				Intent intent=new Intent();
				intent.putExtra("barCode", "1001000000000008");
				setResult(RESULT_OK, intent);
				finish();
			}else if(message.what == msgUnsupported){
				tipDialog.showMessage("该设备不支持扫卡，请到功能设置中重新选择设备类型！", new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent=new Intent();
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				});
			}else if(message.what == msgReadRf){
				readMemberCard();
			}else if(message.what == msgPollMag){
				// Drops any duplicate queued open request so that only one RF open is pending at a
				// time.
				handler.removeMessages(msgPollMag);
				AppLog.log("mHandler", "读取一次");
				openRfCard();
			}else if(message.what == 5){
				searchMagCard();
			}
		}
	};
	
	
	/**
	 * Ticks every second and shows whole seconds left; for example, 15432 ms remaining shows as 15
	 * because of integer division. Expiry finishes without setting a result.
	 */
	CountDownTimer countDownTimer = new CountDownTimer(timeoutMillis,1000){

		@Override
		public void onFinish() {
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timeText.setText("倒计时"+millisUntilFinished/1000+"秒");
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_putdown_card);
		bindViews();
		// Timer and polling start here, but the readers only exist once the service connects after
		// onResume. If the binding has not arrived by 500 ms, the first RF open throws and lands
		// in openRfCard's catch.
		startTimerAndPolling();
		initExtras();
	}
	@Override  
    protected void onResume() {  
        super.onResume();
		// Binds on every resume; the matching unbind is only in onDestroy.
		bindDeviceService();
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the magnetic search when the screen leaves the foreground. It is not restarted on
		// resume, because only the delayed message 5 sent from onCreate starts it.
		stopMagCardSearch();
	}

	private void stopMagCardSearch() {
		if(magCardReader != null){
			try {
				magCardReader.stopSearch();
			} catch (RemoteException e) {
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending polls are removed first so that no RF step runs after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		countDownTimer.cancel();
		unbindService(serviceConnection);
		if(rfCardReader != null){
			try {
				rfCardReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *	找控件
	 * */
	private void bindViews() {
		timeText = (TextView) findViewById(R.id.tv_time);
	}

	private void initExtras() {
		
	}

	private void startTimerAndPolling() {
		countDownTimer.start();
		handler.sendEmptyMessageDelayed(msgPollMag,500);
		handler.sendEmptyMessageDelayed(5, 1000);
		tipDialog = new MessageDialog(this);
	}
	
	@SuppressLint("NewApi")
	private void openRfCard() {
		try {
			boolean retCode = rfCardReader.open();
			if(retCode){
				handler.sendEmptyMessageDelayed(msgReadRf, 1000);
			}else{
				AppLog.log("retCode","打开失败");
				handler.sendEmptyMessageDelayed(msgPollMag,1000);
			}
		} catch (Exception e) {
			rfAvailable = false ;
			fallbackIfNoReader();
		}
	}

	private void readMemberCard() {
		// With no card present, this check repeats every second until the countdown ends.
		try {
			boolean exist = rfCardReader.isExist() ;
			if (exist) {
				int type = rfCardReader.getCardType();
				AppLog.log("cardType","cardType:"+type);
				// The bytes returned by reset are logged and then passed to auth as the card
				// identifier.
				byte[] cardNumber = rfCardReader.reset(type);
				AppLog.log("resetData","resetData:"+HexUtil.bcd2str(cardNumber));
				// These six 0xFF bytes are the authentication bytes handed to auth; a return of 0
				// counts as success.
				byte[] pwd = new byte[] { (byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff };
				int ratCode = rfCardReader.auth(1, (byte) 2, pwd, cardNumber);
				if(ratCode==0){
					byte[] readTemp = new byte[1024];
					int retCode2 = rfCardReader.readBlock((byte) 0x2, readTemp);
					if(retCode2==0){
						// Only the first 8 bytes of the block are kept, and HexUtil.bcd2str turns
						// them into the card number string.
						byte[] aa = Arrays.copyOf(readTemp, 8);
						AppLog.log("retCode", "读取成功"+HexUtil.bcd2str(aa));
						rfCardReader.halt();
						rfCardReader.close();
						Intent intent=new Intent();
						intent.putExtra("barCode", HexUtil.bcd2str(aa));
						setResult(RESULT_OK, intent);
						finish();
					}else{
						AppLog.log("retCode", "读取数据失败"+HexUtil.bcd2str(readTemp));
						tipDialog.showMessage("读取会员卡号失败", new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Intent intent=new Intent();
								setResult(RESULT_CANCELED, intent);
								finish();							
							}
						});
					}
				}else{
					AppLog.log("retCode", "认证失败"+ratCode);
					tipDialog.showMessage("会员卡认证失败", new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent intent=new Intent();
							setResult(RESULT_CANCELED, intent);
							finish();							
						}
					});
				}
			}else{
				AppLog.log("retCode", "不存在");
				handler.sendEmptyMessageDelayed(msgReadRf, 1000);
			}
		} catch (Exception e) {
			// Any exception during the read closes the reader and restarts from the open step one
			// second later. If close itself throws RemoteException, no further RF attempt is
			// scheduled.
			try {
				rfCardReader.close();
				handler.sendEmptyMessageDelayed(msgPollMag, 1000);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private void searchMagCard() {
		// A null reader (for example, the service has not connected by the 1000 ms mark) or a
		// RemoteException marks the magnetic path unavailable, and no retry is scheduled for it.
		if(magCardReader != null){
			try {
				// The search timeout matches the 20 s countdown. The reader calls back on a binder
				// thread, so the dialogs are shown on the UI thread.
				magCardReader.searchCard((int)timeoutMillis, new MagCardListener.Stub() {
					
					@Override
					public void onTimeout() throws RemoteException {
						finish();
					}
					
					@Override
					public void onGetTrackFail() throws RemoteException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tipDialog.showMessage("刷卡失败", new View.OnClickListener() {
							
									@Override
									public void onClick(View view) {
										Intent intent=new Intent();
										setResult(RESULT_CANCELED, intent);
										finish();							
									}
								});
							}
						});
					}
					
					@Override
					public void onError(int errorCode) throws RemoteException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tipDialog.showMessage("刷卡错误", new View.OnClickListener() {
							
									@Override
									public void onClick(View view) {
										Intent intent=new Intent();
										setResult(RESULT_CANCELED, intent);
										finish();							
									}
								});
							}
						});
					}
					
					@Override
					public void onCanceled() throws RemoteException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tipDialog.showMessage("刷卡被取消", new View.OnClickListener() {
							
									@Override
									public void onClick(View view) {
										Intent intent=new Intent();
										setResult(RESULT_CANCELED, intent);
										finish();							
									}
								});
							}
						});
					}
					
					@Override
					public void onSuccess(TrackData trackData) throws RemoteException {
						// Only the second track is used as the card number; a null second track
						// shows an error dialog instead.
						String cardNumber = trackData.getSecondTrackData();
						if(cardNumber == null){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tipDialog.showMessage("数据读取错误", new View.OnClickListener() {
								
										@Override
										public void onClick(View view) {
											Intent intent=new Intent();
											setResult(RESULT_CANCELED, intent);
											finish();							
										}
									});
								}
							});
						}else{
							Intent intent=new Intent();
							intent.putExtra("barCode", cardNumber);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
			} catch (RemoteException e) {
				magAvailable = false ;
				fallbackIfNoReader();
			}
		}else{
			magAvailable = false ;
			fallbackIfNoReader();
		}
	}

	/**
	 * Called from both paths' failure branches; the dialog appears one second after the second
	 * failure.
	 */
	private void fallbackIfNoReader(){
		if(!magAvailable && !rfAvailable){
			handler.sendEmptyMessageDelayed(msgUnsupported, 1000);
		}
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A null binder leaves both reader fields null, so both delayed start steps then fall
			// into their unavailable branches.
			if(service !=null){
				AidlDeviceService virComService = AidlDeviceService.Stub.asInterface(service);
				try {
					rfCardReader = AidlRFCard.Stub.asInterface(virComService.getRFIDReader());
					magCardReader = AidlMagCard.Stub.asInterface(virComService.getMagCardReader());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Debug.d("AidlService服务断开了");
		}
	};
	
	/**
	 * Targets the service explicitly by action and package. A true return only means the bind was
	 * accepted, and the readers arrive later in onServiceConnected.
	 */
	public void bindDeviceService(){
		Intent intent = new Intent();
		intent.setAction("lkl_cloudpos_mid_service");
	    intent.setPackage("com.lklcloudpos.midservice");
		if (bindService(intent, serviceConnection, BIND_AUTO_CREATE)) {
			AppLog.log("服务绑定成功");
		} else {
			AppLog.log("服务绑定失败");
		}
	}
	/**
	 * 点击事件
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
}
