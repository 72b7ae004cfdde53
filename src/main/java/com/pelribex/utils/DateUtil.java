/*
 * Parses "yyyy-MM-dd HH:mm:ss" times in the device's default time zone. It checks whether the
 * current time, shifted by a stored server-minus-client offset, falls inside a start-stop window.
 * setTimeOffset writes that offset to AppSettings and isWithinRange reads it back, so the check
 * follows server time only after the offset has been stored.
 */
package com.pelribex.utils;

import android.content.Context;

import com.pelribex.AppSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	private static final DateUtil instance = new DateUtil();
	
	public static DateUtil getInstance() {
		return instance;
	}

	public static void setTimeOffset(Context context, long serverTime, long clientTime) {
		// Positive when the server clock is ahead; for example, server 1000 and client 400 store
		// 600, which is later added to local time.
		long timeDiff = serverTime - clientTime;
		AppSettings.getInstance().setTimeDiff(timeDiff);
	}
	
	public static long parseToMillis(String time) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// On a parse failure the stack trace is printed and the calendar keeps its creation
			// time, so the method returns about the current time instead of failing.
			calendar.setTime(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar.getTimeInMillis();
	}
	
	public static long currentTimeMillis() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		calendar.setTime(new Date(System.currentTimeMillis()));
		return calendar.getTimeInMillis();
	}
	
	/**
	 * 判断时间是否在区间内
	 */
	public boolean isWithinRange(String ifLimit, String startTime, String stopTime) {
		// An ifLimit of "0" skips the window and accepts any time.
		if("0".equals(ifLimit)){
			return true;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar start = Calendar.getInstance();
		Calendar stop = Calendar.getInstance();
		try {
			Date startParse = sdf.parse(startTime);
			Date stopParse = sdf.parse(stopTime);
			start.setTime(startParse);
			stop.setTime(stopParse);
		} catch (ParseException e1) {
			// If a parse fails, any calendar not yet set keeps the moment it was created.
			e1.printStackTrace();
		}
		long currentTimeMillis = AppSettings.getInstance().getTimeDiff() + DateUtil.currentTimeMillis();
		// Both ends of the window are inclusive.
		if(currentTimeMillis >= start.getTimeInMillis() && currentTimeMillis <= stop.getTimeInMillis()){
			return true;
		}
		return false;
	}
}
