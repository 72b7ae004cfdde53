package com.pelribex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class StatusServiceController {
	/**
	 * Static, set by start and cleared by stop, so it holds the last Activity passed to start,
	 * shared by every instance.
	 */
	public static Activity currentActivity;
	
	public StatusServiceController(Context context){
		
	}
	
	//启动状态更新线程
	public void startStatusService(Activity ac){
		currentActivity = ac;
		ac.startService(new Intent(ac,TCSLStatusService.class));
	}
	
	//停止状态更新线程
	public void stopStatusService(Activity ac){
		currentActivity = null;
		ac.stopService(new Intent(ac,TCSLStatusService.class));
	}
}
