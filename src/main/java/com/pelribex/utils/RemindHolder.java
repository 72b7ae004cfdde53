/*
 * An eagerly created singleton that exposes one OnRefreshListener through getReminder.
 */
package com.pelribex.utils;

import com.pelribex.payremind.OnRefreshListener;

public class RemindHolder {
	
	private static RemindHolder instance = new RemindHolder();
	
	private OnRefreshListener reminder;

	private RemindHolder() {
		
	}
	
	public static RemindHolder getInstance() {
		return instance;
	}
	
	public OnRefreshListener getReminder() {
		return reminder;
	}
}
