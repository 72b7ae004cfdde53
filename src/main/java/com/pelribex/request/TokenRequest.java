/*
 * Builds the GetToken request through the base class's deviceOnly, passing only the command name.
 */
package com.pelribex.request;

/** 获取会员系统令牌 */
public class TokenRequest extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("GetToken");
	}
}
