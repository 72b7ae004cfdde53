/*
 * Scans a barcode with the camera and either returns the decoded text to the caller or, when
 * started with the "activity" extra "pay", runs a scan-to-pay flow. Camera setup follows the
 * surface lifecycle: onResume or surfaceCreated calls initCamera, which opens the CameraManager
 * driver and creates a CaptureHandler with this activity as its CaptureCallback, so decoded codes
 * arrive in onDecoded. In pay mode the scanned text goes into Mob_Pre_Settlement.settleData,
 * requestPayUrl fetches the pay URL, and showWaitDialog starts a 60-second countdown while
 * queryPayResult polls the pay status through pollHandler. A paid status builds a
 * SettlementInfo.PayWay that is returned as JSON in the "payWay" extra; after a timeout the OK
 * button runs one more check through confirmPayment.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.check.CaptureCallback;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.pubview.CountDownWaitDialog;
import com.pelribex.request.PayStateRequest;
import com.pelribex.request.QrCodeRequest;
import com.pelribex.request.SettlementInfo;
import com.pelribex.server.mobilephone.crm.data.DisplayUtils;
import com.pelribex.server.mobilephone.pay.Mob_Pre_Settlement;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.MoneyFormat;
import com.pelribex.zxing.CameraManager;
import com.pelribex.zxing.CaptureHandler;
import com.pelribex.zxing.InactivityTimer;
import com.pelribex.zxing.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;

public class Mob_Zxing_Scancode extends TCSLFragmentActivity implements SurfaceHolder.Callback,CaptureCallback{
	private boolean vibrate;
	/**
	 * True while the preview surface exists; it decides whether onResume opens the camera at once
	 * or waits for surfaceCreated.
	 */
	private boolean hasSurface;
	private boolean playBeep;
	private Vector<BarcodeFormat>decodeFormats;
	private String characterSet;
	
	/**
	 * Passed to every SoapClient built here; it is not the polling handler.
	 */
	private Handler handler = new Handler();
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	
	private ImageView returnButton;
	private ViewfinderView viewfinderView;
	private Button flashlightButton;
	private LinearLayout infoLayout;
	private Button okButton;
	private CountDownWaitDialog waitDialog;
	
	private MessageTip errorNotifier;
	private MessageDialog messageDialog;
	
	/**
	 * Its parity picks the flashlight action: even turns the light on, odd turns it off, so taps
	 * 0, 1, 2 give on, off, on.
	 */
	private int flashToggleCount;
	private String payWayId,amount,activityName;
	
	private DbHelper dbHelper;
	private CaptureHandler captureHandler;
	/**
	 * Delay in milliseconds between pay-status polls, so a 60-second wait allows about 30 polls.
	 */
	private int pollInterval = 2000;
	
	// Extra fields passed back with the pay way
	private String payType = "1";
	private String couponType = "0";
	private String payUrl = "";
	private String payMode = "1";
	private String tradeNo = "";
	private String payAccount = "";
	
	private String barTip = "";
	/**
	 * Stays true until the first pay-status reply, so the one-off mode "2" query from initCamera
	 * does not start the poll loop.
	 */
	private boolean firstPoll = true;
	/**
	 * Set by the wait-dialog timeout so that late replies do not schedule another poll;
	 * showWaitDialog clears it.
	 */
	private boolean pollStopped = false;
	/**
	 * Order matters: initViews must run before initState, which hides okButton, and before
	 * bindListeners, which sets click listeners on the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_zxing_scancode);
		initViews();
		initState();
		bindListeners();
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}
	
	/**
	 * Camera and beep setup run on every resume because onPause quits the CaptureHandler and
	 * closes the camera driver.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Use the default decode formats and character set
		decodeFormats = null;
		characterSet = null;
		// Beep only in normal ringer mode
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent or vibrate ringer modes turn the beep off; vibration is still turned on below.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}
	
	@Override
	protected void onRestart() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}
	
	/**
	 * Quitting and dropping captureHandler here lets initCamera build a new one on the next
	 * resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.getInstance().closeDriver();
	}
	
	/**
	 * Removing message 0 stops a pending poll from running after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		configHelper.setScanPayActive(false);
		inactivityTimer.shutdown();
		pollHandler.removeMessages(0);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}

	private void initViews() {
		returnButton = (ImageView)findViewById(R.id.btn_return);
		viewfinderView = (ViewfinderView)findViewById(R.id.viewfinder_view);
		flashlightButton = (Button)findViewById(R.id.btn_flashlight);
		infoLayout = (LinearLayout)findViewById(R.id.ll_info);
		okButton = (Button)findViewById(R.id.btn_ok);
	}

	/**
	 * Reads PayWayID, amount and activity from the launching intent; any activity value other than
	 * "pay" hides the OK button for good.
	 */
	private void initState() {
		configHelper.setScanPayActive(true);
		// Camera control
		CameraManager.init(getApplication());
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		
		//error hint
		errorNotifier = new MessageTip(this);
		messageDialog = new MessageDialog(this);
		
		dbHelper = configHelper.getDataDb();
		
		payWayId = getIntent().getStringExtra("PayWayID");
		amount = getIntent().getStringExtra("amount");
		activityName = getIntent().getStringExtra("activity");
		if(!"pay".equals(activityName)){
			okButton.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Clears the scan-pay flag before finishing so that pollHandler skips any poll
            	// still queued.
            	configHelper.setScanPayActive(false);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
		
		flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (flashToggleCount%2 == 0) {
            		CameraManager.getInstance().turnOnFlashlight();
            		flashlightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_pressed));
				} else {
					CameraManager.getInstance().turnOffFlashlight();
					flashlightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_normal));
				}
            	flashToggleCount++;
            }
        });
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPayment();
			}
		});
	}
	
	/**
	 * Consumes only the back key's ACTION_DOWN, finishing with the same slide animation as the
	 * return button; all other events go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			dispatch = true;
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}
	
	/**
	 * If opening the driver throws, an error dialog is shown, its button finishes the activity,
	 * and no CaptureHandler is created. The existing handler is kept when one is present.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// opens the camera driver and initializes the hardware parameters
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (Exception ioe) {
			//error hint
			messageDialog.showMessage("无法获取摄像头权限，请检查是否已经打开摄像头权限", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageDialog.dismiss();
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
		}
		// Makes a single mode "2" status check when the camera first starts in pay mode; firstPoll
		// keeps it from rescheduling itself.
		if("pay".equals(activityName) && firstPoll){
			queryPayResult("2");
		}
	}
	
	private void initBeepSound() {
		// Builds the player at most once; if the raw beep resource cannot be loaded, the player is
		// released and set to null, so playBeepAndVibrate plays no sound.
		if (playBeep && mediaPlayer == null){
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	// Sound
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * An empty decode shows a short toast and keeps scanning. In pay mode the text is sent for
	 * payment; in every other mode it is returned in the "barCode" extra with RESULT_OK.
	 */
	@Override
	public void onDecoded(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String result = rawResult.getText();
		if(result.equals("")){
			Toast.makeText(this, "扫描失败！", Toast.LENGTH_SHORT).show(); 
		} else {
			if("pay".equals(activityName)){
				infoLayout.setVisibility(View.VISIBLE);
				Mob_Pre_Settlement.settleData.setSettleText(result);
				requestPayUrl();
				
			} else if("booked".equals(activityName)){
				Intent intent=new Intent();
				intent.putExtra("barCode", result);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent=new Intent();
				intent.putExtra("barCode", result);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	/**
	 * The hasSurface guard makes initCamera run only once for each surface lifetime;
	 * surfaceDestroyed resets it.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinder() {
		return viewfinderView;
	}

	/**
	 * Returns null between onPause and the next successful initCamera.
	 */
	@Override
	public Handler getHandler() {
		return captureHandler;
	}

	/**
	 * Places a square scan frame centred across the screen. For a width of 1080, margin = 1080/3/2
	 * = 180 and size = 1080 - 360 = 720, giving left 180, right 900, top 180 plus 48dp and bottom
	 * top + 720.
	 */
	@Override
	public void restartPreview() {
		Point screenSize = DisplayUtils.getScreenSize(this);
		int margin = screenSize.x/3/2;
		int size = screenSize.x-margin*2;
		
		Rect rect = CameraManager.getInstance().getFramingRect();
		rect.top = margin+DisplayUtils.dpToPx(this, 48.0F);
		rect.left = margin;
		rect.bottom = rect.top+size;
		rect.right = margin+size;
		viewfinderView.drawViewfinder();
	}
	
	/**
	 * Uses fetchWithRetry with the settle data that holds the scanned code. On success it keeps
	 * PayUrl and Pay2DBarTip for the PayWay and opens the wait dialog. A server error shows Msg
	 * and finishes on confirm, while a network error shows nothing here.
	 */
	private void requestPayUrl(){
	QrCodeRequest qrCodeRequest = new QrCodeRequest(Mob_Pre_Settlement.settleData);
		SoapClient soapClient = new SoapClient(qrCodeRequest, configHelper, handler);
		soapClient.fetchWithRetry(this,new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element element) {
				payUrl = element.getElementsByTagName("PayUrl").item(0).getTextContent();
				barTip = element.getElementsByTagName("Pay2DBarTip").item(0).getTextContent();
				showWaitDialog();
			}
			
			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(!isNetError){
					String msg = element.getElementsByTagName("Msg").item(0).getTextContent();
					messageDialog.showMessage(msg, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							messageDialog.dismiss();
							finish();
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}
			}
		});
	}
	
	/**
	 * The dialog counts down 60000 ms; on timeout it stops polling, clears queued callbacks and
	 * shows okButton for a manual check. firstPoll is cleared before the first mode "1" query so
	 * that unpaid replies keep rescheduling.
	 */
	public void showWaitDialog(){
		Bundle args = new Bundle();
		args.putString("tips","正在支付，请等待...");
		args.putLong("time",60000);
		waitDialog = CountDownWaitDialog.newInstance(args);
		waitDialog.setOnTimeoutListener(new CountDownWaitDialog.OnTimeoutListener() {
			@Override
			public void onTimeout(CountDownWaitDialog dialog) {
				dialog.dismiss();
				pollStopped = true;
				pollHandler.removeCallbacksAndMessages(null);
				okButton.setVisibility(View.VISIBLE);
			}
		});
		waitDialog.show(getSupportFragmentManager(), "WaitDialog");
		
		firstPoll = false;
		pollStopped = false;
		queryPayResult("1");
	}
	
	/**
	 * Status "1" dismisses the wait dialog, stops polling and builds the PayWay from the reply and
	 * the stored fields. It then shows Msg, and confirming returns the PayWay as JSON. Any other
	 * status or error reschedules message 0 unless this is the first reply or polling was stopped.
	 */
	private void queryPayResult(final String mode){
		PayStateRequest payStateRequest = new PayStateRequest(payWayId, amount, mode);
		SoapClient soapClient = new SoapClient(payStateRequest, configHelper, handler);
		soapClient.sendRequest(this,new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element element) {
				String payStatus = element.getElementsByTagName("PayStatus").item(0).getTextContent();
				if(payStatus.equals("1")){
					if(waitDialog != null && waitDialog.isVisible()){
						waitDialog.dismiss();
					}
					// Float.valueOf throws NumberFormatException if DiscPay is not numeric, so a
					// malformed reply aborts this success path.
					Float discPay = Float.valueOf(element.getElementsByTagName("DiscPay").item(0).getTextContent());
					tradeNo = element.getElementsByTagName("TradeNo").item(0).getTextContent();
					payAccount= element.getElementsByTagName("PayAccount").item(0).getTextContent();
					pollHandler.removeMessages(0);
					
					final SettlementInfo.PayWay payWay = new SettlementInfo.PayWay();
					payWay.payWayId = payWayId;
					payWay.payWayName = getIntent().getStringExtra("PayWayName");
					payWay.payWayTypeId = "15";
					String pay = Mob_Pre_Settlement.settleData.getSettleRemark();
					// A positive DiscPay is taken off the payable amount; for example 100.00
					// payable with DiscPay 5.5 gives 94.5, formatted by MoneyFormat.format2. With
					// zero or a negative value the amount stays unchanged.
					if(discPay>0){
						pay = MoneyFormat.format2(Float.valueOf(pay)-discPay);
					}
					payWay.pay = String.valueOf(pay);
					payWay.payFc = String.valueOf(pay);
					payWay.ri1 = payType;
					payWay.ri3 = couponType;
					payWay.ri4 = payUrl;
					payWay.ri5 = payMode;
					payWay.ri6 = tradeNo;
					payWay.ri7 = payAccount;
					payWay.remark = barTip;
					// The same positive discount is recorded as the pay change; for DiscPay 5.5
					// this stores MoneyFormat.format2 of 5.5.
					if(discPay>0){
						payWay.setPayChange(MoneyFormat.format2(discPay));
					}

					String msg = element.getElementsByTagName("Msg").item(0).getTextContent();
					messageDialog.showMessage(msg, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							messageDialog.dismiss();
							String payWayJson = new Gson().toJson(payWay);
							Intent data = new Intent();
							data.putExtra("payWay", payWayJson);
							setResult(RESULT_OK,data);
							finish();
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
					
				} else {
					if(firstPoll){
						firstPoll = false;
					} else if(!pollStopped) {
						// Removing message 0 before sending keeps at most one poll pending, even
						// if replies overlap.
						pollHandler.removeMessages(0);
						pollHandler.sendEmptyMessageDelayed(0, pollInterval);
					}
				}
			}
			
			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(firstPoll){
					firstPoll = false;
				} else if(!pollStopped) {
					pollHandler.removeMessages(0);
					pollHandler.sendEmptyMessageDelayed(0, pollInterval);
				}
			}
		});
	};
	
	/**
	 * Message 0 drives the pay-status polling loop. It stops when the activity is finishing, when
	 * configHelper.isScanPayActive() is false, or when message 0 is removed.
	 */
	private Handler pollHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(!isFinishing()){
					if(configHelper.isScanPayActive()){
						queryPayResult("1");
					}
				}
				break;
			}
		};
	};
	
	/**
	 * Performs a single mode "2" status check from the OK button. Success matches the paid
	 * handling in queryPayResult, an unpaid status shows the server Msg as a tip, and errors show
	 * Msg only when a reply element exists. It never schedules polling.
	 */
	private void confirmPayment(){
		PayStateRequest payStateRequest = new PayStateRequest(payWayId, amount, "2");
		SoapClient soapClient = new SoapClient(payStateRequest, configHelper, handler);
		soapClient.sendRequest(this,new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element element) {
				String payStatus = element.getElementsByTagName("PayStatus").item(0).getTextContent();
				if(payStatus.equals("1")){
					if(waitDialog != null && waitDialog.isVisible()){
						waitDialog.dismiss();
					}
					Float discPay = Float.valueOf(element.getElementsByTagName("DiscPay").item(0).getTextContent());
					tradeNo = element.getElementsByTagName("TradeNo").item(0).getTextContent();
					payAccount= element.getElementsByTagName("PayAccount").item(0).getTextContent();
					pollHandler.removeMessages(0);
					
					final SettlementInfo.PayWay payWay = new SettlementInfo.PayWay();
					payWay.payWayId = payWayId;
					payWay.payWayName = getIntent().getStringExtra("PayWayName");
					payWay.payWayTypeId = "15";
					// Subtract the discounted amount from the payable amount
					String pay = Mob_Pre_Settlement.settleData.getSettleRemark();
					if(discPay>0){
						pay = MoneyFormat.format2(Float.valueOf(pay)-discPay);
					}
					payWay.pay = String.valueOf(pay);
					payWay.payFc = String.valueOf(pay);

					payWay.ri1 = payType;
					payWay.ri3 = couponType;
					payWay.ri4 = payUrl;
					payWay.ri5 = payMode;
					payWay.ri6 = tradeNo;
					payWay.ri7 = payAccount;
					payWay.remark = barTip;
					if(discPay>0){
						payWay.setPayChange(MoneyFormat.format2(discPay));
					}

					String msg = element.getElementsByTagName("Msg").item(0).getTextContent();
					messageDialog.showMessage(msg, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							messageDialog.dismiss();
							String payWayJson = new Gson().toJson(payWay);
							Intent data = new Intent();
							data.putExtra("payWay", payWayJson);
							setResult(RESULT_OK,data);
							finish();
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				} else {
					String msg = element.getElementsByTagName("Msg").item(0).getTextContent();
					errorNotifier.show(msg);
				}
			}
			
			@Override
			public void onError(boolean isNetError, Element element, IOException e) {
				if(element != null){
					String msg = element.getElementsByTagName("Msg").item(0).getTextContent();
					errorNotifier.show(msg);
				}
			}
		});
	}
}
