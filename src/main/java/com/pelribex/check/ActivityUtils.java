package com.pelribex.check;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class ActivityUtils {

	/**
	 * Whether a sub-screen (a fragment shown over the activity's own page, such as the discount or
	 * member panel) is running; such a panel has its own way back.
	 */
	public static boolean isActivityRunning(FragmentActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible()) return true;
		}
		return false;
	}
}
