package com.pelribex.payremind;

/**
 * Listener notified when a refresh is requested.
 */

public interface OnRefreshListener {

	/**
	 * Called when the displayed data should be refreshed.
	 */
	public void onRefresh();

}
