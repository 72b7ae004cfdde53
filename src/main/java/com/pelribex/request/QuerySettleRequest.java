/*
 * Builds the GetLoginMsg request through the base class's deviceOnly, passing only the command
 * name.
 */
package com.pelribex.request;

/** 查询结算权限 */
public class QuerySettleRequest extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("GetLoginMsg");
	}
}
