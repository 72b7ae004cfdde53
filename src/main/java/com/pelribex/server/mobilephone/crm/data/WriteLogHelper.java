/*
 * Sends tagged log lines to a logging service by Intent; logCrm with tag "pay" and message "ok"
 * sends "[Crm]--[pay]ok".
 */
package com.pelribex.server.mobilephone.crm.data;

import android.content.Context;
import android.content.Intent;

import com.pelribex.service.WriteLogIntentService;

public class WriteLogHelper {
	public static void logCrm(Context context, String tag, String msg){
		Intent it2 = new Intent(context, WriteLogIntentService.class);
        it2.putExtra("msg", "[Crm]--["+tag+"]"+msg);
        context.startService(it2);
	}
	
	public static void logCanyin(Context context, String tag, String msg){
		// Unlike logCrm, a failure here while starting the service is printed and swallowed.
		try {
			Intent it2 = new Intent(context, WriteLogIntentService.class);
			it2.putExtra("msg", "[canyin]--["+tag+"]"+msg);
			context.startService(it2);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
}
