/*
 * Callback that PushService fires from finalize after stopping its connection.
 */
package com.pelribex.push;

/**
 * 服务关闭监听
 *
 */
public interface ServiceCloseListener {
	public void onClosed();
}
