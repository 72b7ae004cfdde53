/*
 * Builds the GetTempItem request through the base class's deviceOnly, passing only the command
 * name.
 */
package com.pelribex.request;

/** 获取临时菜 */
public class ItemListRequest extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("GetTempItem");
	}
}
