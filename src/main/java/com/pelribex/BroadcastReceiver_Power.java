/*
 * Stores whether the screen is on at the moment any broadcast reaches this receiver, as the
 * boolean "Power" in the private "TCSLSetting" preferences.
 */
package com.pelribex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

/**
 * 电源的广播接收者
 *
 */
public class BroadcastReceiver_Power extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取屏幕状态
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The state comes from PowerManager at delivery time, not from the intent's action, so the
		// value written always reflects the current screen state.
		if (powerManager.isScreenOn()) {
			// 屏幕点亮状态
			SharedPreferences.Editor editor = context.getSharedPreferences("TCSLSetting", Context.MODE_PRIVATE).edit();
			editor.putBoolean("Power", true);
			editor.commit();
		} else {
			// 屏幕关闭状态
			SharedPreferences.Editor editor = context.getSharedPreferences("TCSLSetting", Context.MODE_PRIVATE).edit();
			editor.putBoolean("Power", false);
			editor.commit();
		}
	}
}
