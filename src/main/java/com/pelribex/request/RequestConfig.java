/*
 * Builds the GetPointState request through the base class's deviceOnly, passing only the command
 * name.
 */
package com.pelribex.request;

/** 同步台位状态 */
public class RequestConfig extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("GetPointState");
	}
}
