package com.pelribex.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.pelribex.TCSLApplication;
import com.pelribex.utils.MoneyFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bank-card payment on a payment terminal: the terminal's own payment app (Lakala cloud POS, device
 * type 1) is started for the amount and its result is handed to the {@link PayCallback}. On any
 * other device type there is no card payment.
 */
public class PaymentChannel {

	static final int REQUEST_PAY = 0x7A01;
	private static final int DEVICE_LAKALA = 1;

	private Activity activity;
	private PayCallback callback;

	PaymentChannel(Activity activity) {
		this.activity = activity;
	}

	public static boolean isSupportedDevice() {
		return TCSLApplication.getInstance().getSettings().getEquipment() == DEVICE_LAKALA;
	}

	/** Charges the amount (yuan) for the order; payParam is the merchant's app id at the terminal. */
	public void startPay(float amount, String orderNo, String payParam, PayCallback callback) {
		if (!isSupportedDevice()) {
			callback.onUnavailable();
			return;
		}
		this.callback = callback;
		Bundle bundle = new Bundle();
		bundle.putString("proc_tp", "00");
		bundle.putString("pay_tp", "0");
		bundle.putString("amt", MoneyFormat.format2(amount));
		bundle.putString("msg_tp", "0200");
		bundle.putString("proc_cd", "000000");
		bundle.putString("order_no", orderNo);
		bundle.putString("appid", payParam);
		bundle.putString("time_stamp", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.lkl.cloudpos.payment",
				"com.lkl.cloudpos.payment.activity.MainMenuActivity"));
		intent.putExtras(bundle);
		try {
			activity.startActivityForResult(intent, REQUEST_PAY);
		} catch (Exception e) {
			this.callback = null;
			callback.onUnavailable();
		}
	}

	/** Takes the terminal's answer; false for results that are not a payment's. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PAY || callback == null) return false;
		PayCallback done = callback;
		callback = null;
		if (resultCode == Activity.RESULT_OK) {
			done.onSuccess(data == null ? "" : data.getStringExtra("order_no"),
					data == null ? "" : data.getStringExtra("refernumber"));
		} else {
			String reason = data == null ? null : data.getStringExtra("reason");
			done.onFailure(reason == null ? "刷卡未完成" : reason);
		}
		return true;
	}

	public void onDestroy() {
		callback = null;
		activity = null;
	}
}
