/*
 * Binds the mobile pay bill to the terminal's device service. On connect it stores the printer
 * interface and a new printer callback in the activity. A failure or a disconnect leaves printer
 * null.
 */
package com.pelribex.server.mobilephone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;

/** The Lakala terminal's device service: its printer prints the settled bill. */
class CloudPosConnection implements ServiceConnection {

	private final Mob_Pay_Bill activity;

	CloudPosConnection(Mob_Pay_Bill activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			activity.printer = AidlPrinter.Stub.asInterface(AidlDeviceService.Stub.asInterface(service).getPrinter());
			// The callback is created only after the printer has been obtained.
			activity.printerCallback = activity.new PrinterCallback();
		} catch (Exception e) {
			activity.printer = null;
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.printer = null;
	}
}
