package com.pelribex.server.mobilephone.pay;

import com.pelribex.server.mobilephone.pay.beans.ConsumeBean;

/**
 * onPayment reports a card number and card kind, and onConsume reports a full ConsumeBean.
 */
public interface PayCallback {

	// 会员卡号与卡类型
	public void onPayment(String cardNo, String cardKind);

	// 其它支付方式
	public void onConsume(ConsumeBean consumeBean);
	

}
