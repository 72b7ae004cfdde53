/*
 * Builds the GetSetting request through the base class's deviceOnly, passing only the command
 * name.
 */
package com.pelribex.request;

/** 获取功能设置 */
public class GetSettingRequest extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("GetSetting");
	}
}
