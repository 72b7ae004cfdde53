package com.pelribex.action;

import com.pelribex.request.BaseRequest;

/** 获取沽清菜品: the dishes sold out (ItemList children with cCode). */
public class SellOutAction extends BaseRequest {
	@Override
	public String toXml() {
		return deviceOnly("GetSellOutItem");
	}
}
