/*
 * Service connection that wraps the plugin's binder as its AIDL interface and stores it in the pay
 * screen's huiYuanBao field, which is set back to null when the service drops.
 */
package com.pelribex.server.mobilephone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.chpartner.huiyuanbao.pay.bao5.HuiYuanBao;

/** The HuiYuanBao payment plugin's service, which takes bank-card payments. */
class HuiYuanBaoConnection implements ServiceConnection {

	private final Mob_Pay_Bill activity;

	HuiYuanBaoConnection(Mob_Pay_Bill activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.huiYuanBao = HuiYuanBao.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.huiYuanBao = null;
	}
}
