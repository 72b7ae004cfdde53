/*
 * Builds the GetBillList request through the base class's deviceOnly, passing only the command
 * name.
 */
package com.pelribex.request;

/** 获取新单据列表 */
public class BillListRequest extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("GetBillList");
	}
}
