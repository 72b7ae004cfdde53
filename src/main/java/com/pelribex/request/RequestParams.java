/*
 * Builds the GetSellOut request through the base class's deviceOnly, passing only the command
 * name.
 */
package com.pelribex.request;

/** 获取沽清和限量菜品 */
public class RequestParams extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("GetSellOut");
	}
}
