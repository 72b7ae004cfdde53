/*
 * Keeps activities in one process-wide stack, created lazily by getInstance, so callers must get
 * the instance before calling push, top, remove or contains. Pushing an activity that is already
 * present moves it to the top, so each activity appears at most once. containsContext accepts only
 * an activity context and rejects the application instance.
 */
package com.pelribex.utils;

import android.app.Activity;
import android.content.Context;

import com.pelribex.TCSLApplication;

import java.util.Stack;

public class ActivityStack {

	private static ActivityStack instance;
	private static Stack<Activity> activityStack;

	private ActivityStack() {
		
	}
	
	public static ActivityStack getInstance() {
		if(instance == null) {
			instance = new ActivityStack();
		}
		if(activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		return instance;
	}
	
	public void push(Activity activity) {
		if (activityStack.contains(activity)) {
			remove(activity);
		}
		activityStack.add(activity);
	}
	
	public Activity top() {
		// lastElement throws NoSuchElementException when the stack is empty, so callers must push
		// first.
		return activityStack.lastElement();
	}
	
	public void remove(Activity activity) {
		if(activity != null && activityStack.contains(activity)) {
			activityStack.remove(activity);
		}
	}
	
	public boolean containsContext(Context context) {
		if (context.equals(TCSLApplication.getInstance())) {
			throw new IllegalArgumentException("argument should not be application context...");
		}
		return contains((Activity) context);
	}
	
	public boolean contains(Activity activity) {
		return activityStack.contains(activity);
	}
}
