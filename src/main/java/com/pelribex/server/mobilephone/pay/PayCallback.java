package com.pelribex.server.mobilephone.pay;

import com.pelribex.server.mobilephone.pay.beans.ConsumeBean;

/**
 * onPayment reports a type and amount as strings, and onConsume reports a full ConsumeBean.
 */
public interface PayCallback {

	// 现金支付
	public void onPayment(String payType, String paidmoney);

	// 其它支付方式
	public void onConsume(ConsumeBean consumeBean);
	

}
