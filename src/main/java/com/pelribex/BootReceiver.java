/*
 * Starts SuperMain in a new task after boot completes, but only when the "Run" flag in the
 * "TCSLSetting" preferences is true.
 */
package com.pelribex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = context.getSharedPreferences("TCSLSetting", 0);
		boolean autoRun = preferences.getBoolean("Run", false);
		
		if(!autoRun){
            clearAbortBroadcast();
            return;
		}
		
		// Any other action delivered here is ignored, even when the flag is set.
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			Intent t = new Intent(context, SuperMain.class);
			t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(t);
		}
	}
}
