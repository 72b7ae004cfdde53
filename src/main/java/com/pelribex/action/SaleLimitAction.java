package com.pelribex.action;

import com.pelribex.request.BaseRequest;

/** 获取限量菜品: the dishes sold in a limited number, with the quantity left (ItemList children with cCode, mCurrSaleQty). */
public class SaleLimitAction extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("GetSaleLimitItem");
	}
}
