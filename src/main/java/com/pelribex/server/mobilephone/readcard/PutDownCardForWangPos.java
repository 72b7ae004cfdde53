/*
 * Reads a member card number on a third terminal type through two independent paths. In the first,
 * a WangCardHelper singleton is initialised in onCreate, listens between onResume and onPause,
 * receives the intents passed in through onNewIntent and reports through cardListener. In the
 * second, the Handler polls the object obtained in startTimerAndInit once a second, starting 100
 * ms after creation. Either path returns a non-empty number as the "barCode" extra with RESULT_OK;
 * otherwise the 20 second countdown finishes the screen.
 */
package com.pelribex.server.mobilephone.readcard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.weipass.a.a.b.w;
import cn.weipass.a.a.m;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.WangCardHelper;

import java.io.IOException;

@SuppressLint("NewApi") 
public class PutDownCardForWangPos extends TCSLFragmentActivity{
	private TextView timeText;
	private static int msgFinish = 1 ;
	private static int msgUnsupported = 2;
	private static int msgPollCard = 3 ;
	private MessageDialog tipDialog ;
	private m wangDevice;
	private WangCardHelper wangCardHelper;
	private String logTag = "PutDownCard";
	private boolean hasFinishedRead = true ;
	private boolean hasError = true;
	CountDownTimer countDownTimer = new CountDownTimer(20*1000,1000){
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
		initEmpty();
		startTimerAndInit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is set again on every resume before listening starts, matching the
		// stopListening call in onPause.
		wangCardHelper.setCardReadListener(cardListener);
		wangCardHelper.startListening(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		wangCardHelper.stopListening(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		countDownTimer.cancel();
		handler.removeCallbacksAndMessages(null);
	}
	private void bindViews() {
		timeText = (TextView) findViewById(R.id.tv_time);
	}

	private void initEmpty() {
		
	}
	private void startTimerAndInit() {
		countDownTimer.start();
		tipDialog = new MessageDialog(this);
		wangCardHelper = WangCardHelper.getInstance();
		wangCardHelper.init(this);
		try {
			// If this lookup throws, no poll is ever scheduled, and only the helper path can
			// deliver a card.
			wangDevice = w.e().d();
			handler.sendEmptyMessageDelayed(msgPollCard,100);
		} catch (Exception e) {
		}
	}
	public void back(View v) {
		finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// New intents go to the helper before the superclass call; an IOException is only
			// printed, and the screen keeps waiting.
			wangCardHelper.handleIntent(intent);
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onNewIntent(intent);
	}
	
	private WangCardHelper.CardReadListener cardListener = new WangCardHelper.CardReadListener() {
		
		@Override
		public void onCardRead(String cardNo) {
			// A null or empty number only shows a toast; the screen stays open until another read
			// or the timeout.
			if(cardNo != null && cardNo.length() != 0){
				Intent intent=new Intent();
				intent.putExtra("barCode", cardNo);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Toast.makeText(PutDownCardForWangPos.this, "读卡失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onMessage(String message) {
		}
		@Override
		public void onAuthFailed() {
			tipDialog.showMessage("会员卡认证失败", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();							
				}
			});
		}
	};
	
	Handler handler = new Handler(){
		public void handleMessage(Message message){
			if(message.what == msgFinish){
				Intent intent=new Intent();
				intent.putExtra("barCode", "1001000000000008");
				setResult(RESULT_OK, intent);
				finish();
			}else if(message.what == msgPollCard){
				// Removes duplicate queued polls so that only one poll is pending at a time.
				handler.removeMessages(msgPollCard);
				readWangCard();
			}else if(message.what == msgUnsupported){
				tipDialog.showMessage("该设备不支持扫卡，请到功能设置中重新选择设备类型！", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent=new Intent();
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				});
			}
		}
	};
	private void readWangCard() {
		if(wangDevice != null){
			// The second element of the returned array is the card number. A null array, or a null
			// or empty second element, schedules the next poll one second later.
			String[] tracks = wangDevice.b();
			if(tracks == null || tracks[1] == null || tracks[1].length() == 0){
				handler.sendEmptyMessageDelayed(msgPollCard,1000);
				return;
			}
			Intent intent=new Intent();
			intent.putExtra("barCode", tracks[1]);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			// A null device ends polling after this toast, because no further message is sent.
			Toast.makeText(this, "初始化失败", Toast.LENGTH_SHORT).show();
		}
	}
}
