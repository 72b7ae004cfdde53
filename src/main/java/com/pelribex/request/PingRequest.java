/*
 * Builds a Logout request through the base class's deviceOnly, passing only the command name.
 */
package com.pelribex.request;

/** 退出通知：设备注销登录 */
public class PingRequest extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("Logout");
	}
}
