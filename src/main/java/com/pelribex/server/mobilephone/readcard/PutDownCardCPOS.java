/*
 * Reads a member card number on another terminal type through reader objects from DeviceProvider,
 * racing a magnetic stripe read against a contactless read with RxJava. onCreate fetches the
 * readers, starts a 20 second countdown and builds one chain. That chain skips missing readers,
 * opens each present one and blocks on a computation thread until a card is presented. The first
 * number emitted becomes the "barCode" extra with RESULT_OK. An error shows its message in a
 * dialog whose button finishes, and onDestroy releases the subscription and both readers.
 */
package com.pelribex.server.mobilephone.readcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.print.base.device.DeviceProvider;
import com.pelribex.utils.ByteUtil;
import com.pelribex.utils.MessageDialog;
import com.tesla.tunguska.cpos.device.ContactlessCardReader;
import com.tesla.tunguska.cpos.device.Device;
import com.tesla.tunguska.cpos.device.MagneticStripeCardReader;

public class PutDownCardCPOS extends TCSLFragmentActivity{
	private TextView timeText;
	private MagneticStripeCardReader magReader;
	private ContactlessCardReader rfReader;
	MessageDialog tipDialog;
	/**
	 * Holds the read chain so that onDestroy can unsubscribe it and stop results from being
	 * delivered to a destroyed activity.
	 */
	CompositeSubscription subscription;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_putdown_card);
		bindViews();
		initReaders();
		startCardRead();
	}
	
	private void initReaders() {
		magReader = DeviceProvider.getMagneticCardReader();
		rfReader = DeviceProvider.getContactlessCardReader();
		
		tipDialog = new MessageDialog(this);
		subscription = new CompositeSubscription();
		
		countDownTimer.start();
	}

	public void back(View v) {
		finish();
	}

	@Override  
	protected void onResume() {  
		super.onResume();
		// The read chain is built once in onCreate, so coming back to the foreground does not
		// start it again.
	}
	
	private void startCardRead() {
		// With no reader at all, nothing is subscribed; the timer still runs and finishes the
		// screen after 20 s.
		if(magReader == null && rfReader == null){
			tipDialog.showMessage("该设备类型不支持刷卡，请重新设置设备类型", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			return;
		}
		// flatMap merges both read streams, so whichever reader produces a number first reaches
		// onNext. An error from either one ends the merged stream and goes to onError, even if the
		// other reader could still read.
		subscription.add(Observable.just(magReader, rfReader).filter(new Func1<Device, Boolean>() {
			@Override
			public Boolean call(Device device) {
				return device != null;
			}
		}).flatMap(new Func1<Device, Observable<String>>() {
			@Override
			public Observable<String> call(Device device) {
				Observable<String> o = null;
				
				// Each reader is opened just before its read observable is built; both are closed
				// only in onDestroy.
				if(device instanceof MagneticStripeCardReader){
					magReader.open();
					o = readMagCardObservable();
				}else{
					rfReader.open();
					o = readRfCardObservable();
				}
				return o;
			}
		})
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Observer<String>() {
			@Override
			public void onCompleted() {
			}
			@Override
			public void onError(Throwable e) {
				tipDialog.showMessage(e.getMessage(), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}
			@Override
			public void onNext(String no) {
				Intent intent = new Intent();
				intent.putExtra("barCode", no);
				setResult(RESULT_OK, intent);
				finish();
			}
		}));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		countDownTimer.cancel();
		subscription.unsubscribe();
		if(magReader != null){
			magReader.close();
		}
		if(rfReader != null){
			rfReader.close();
		}
	}
	Observable<String> readMagCardObservable(){
		return Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				// Blocks the computation thread in waitForCard. A non-zero return emits neither a
				// value nor an error, so the screen then depends on the other reader or the
				// countdown.
				int retcode = magReader.waitForCard(100000);
				if(retcode == 0){
					byte[] tr = magReader.getTrackData(1);
					
					if(tr == null){
						subscriber.onError(new Exception("读磁条卡错误"));
					}else{
						// The bytes from getTrackData(1) are trimmed of trailing zero bytes and
						// decoded with the platform default charset.
						subscriber.onNext(trackBytesToString(tr));
					}
				}
			}
		}).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
	}
	Observable<String> readRfCardObservable(){
		return Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				// As with the magnetic read, a non-zero return emits nothing.
				int retCode = rfReader.waitForCard(0, 1, -1);
				if (retCode == 0) {
					int[] categoryBuf = new int[1];
					int[] typeInt = new int[1];
					rfReader.getCardType(categoryBuf, typeInt);
					final int CARD_MIFARE_ONE_S50 = 1;
					final int CARD_MIFARE_ONE_S70 = 2 ;
					final int CARD_MIFARE_PRO_S50 = 3;
					final int MIFARE_CARD_4K = 6;
					final int MIFARE_CARD_0_4K = 7;
					final int MIFARE_CARD_4_8K = 8;
					final int MIFARE_CARD_0_8K = 9;
					
					int ret = typeInt[0];
					// Only the seven listed card types go on to the block read. Any other type
					// reports an error, which ends the whole merged chain.
					if(ret !=CARD_MIFARE_ONE_S50&&ret !=CARD_MIFARE_ONE_S70&&ret !=CARD_MIFARE_PRO_S50
							&&ret !=MIFARE_CARD_4K&&ret !=MIFARE_CARD_0_4K&&ret !=MIFARE_CARD_4_8K
							&&ret !=MIFARE_CARD_0_8K){
						subscriber.onError(new Exception("射频卡读写测试功能未完善"));
						return;
					}
					readMifareBlock(subscriber);
				}
			}
		}).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
	}
	void readMifareBlock(Subscriber<? super String> subscriber) {
		// Six 0xFF bytes are handed to verifyPinMifare; for both the verify and the read, a return
		// of 0 or more counts as success.
		byte[] pwd = new byte[6];
		for(int i=0;i<6;i++){
			pwd[i] = (byte) 0xff;
		}
		int ret = rfReader.verifyPinMifare(0, 0, pwd);
		if (ret >= 0) {
			byte[] respond = new byte[16];
			// Reads into a 16-byte buffer, and ByteUtil.bytesToString is given a length of 8 to
			// build the card number.
			ret = rfReader.readMifare(0, 2, respond);
			if (ret >= 0) {
				subscriber.onNext(ByteUtil.bytesToString(respond,8));
			}else{
				subscriber.onError(new Exception("读操作失败"));
			}
		}else{
			subscriber.onError(new Exception("密码认证失败"));
		}
	}
	
	private String trackBytesToString(byte[] trackData) {
		if (trackData == null)
			return "no track info";
		return new String(trimTrailingZeros(trackData));
	}
	/**
	 * Example: {0x31, 0x32, 0x00, 0x00} moves pos from 3 down to 1, so the result is {0x31, 0x32}.
	 * Null or empty input gives a zero-length array.
	 */
	private byte[] trimTrailingZeros(byte[] trackData) {
		if (trackData==null || trackData.length==0) {
	        return "".getBytes();
	    }
	    int pos = trackData.length - 1;
	    for (; pos>=0 && trackData[pos]==0; pos--);
	    // an all-zero buffer still keeps its first byte
	    if (pos < 0) {
	        pos = 0;
	    }
	    byte[] result = new byte[pos+1];
	    System.arraycopy(trackData, 0, result, 0, pos+1);

	    return result;
	}
	/**
	 * Shows whole seconds left on each tick; expiry finishes without setting a result.
	 */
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
	private void bindViews() {
		timeText = (TextView) findViewById(R.id.tv_time);
	}
}
