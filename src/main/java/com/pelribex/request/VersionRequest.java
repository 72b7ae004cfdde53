/*
 * Builds the GetVersion request through the base class's deviceOnly, passing only the command
 * name.
 */
package com.pelribex.request;

/** 获取服务器版本 */
public class VersionRequest extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("GetVersion");
	}
}
