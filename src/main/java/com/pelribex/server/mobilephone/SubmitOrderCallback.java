package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.net.SoapClient;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * The settlement's answer: on a terminal with its printer the settled bill is fetched to print,
 * otherwise its message closes the screen. A password refusal opens the password panel again.
 */
class SubmitOrderCallback implements SoapClient.SoapResultListener {

	private final Mob_Pay_Bill activity;

	SubmitOrderCallback(Mob_Pay_Bill activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Element resultElem) {
		activity.orderNo = resultElem.getElementsByTagName("BSID").item(0).getTextContent();
		activity.lastOrderNo = activity.orderNo;
		if (activity.printer != null) {
			activity.queryPayResult();
		} else {
			Mob_Pay_Bill.showConfirm(activity, resultElem.getElementsByTagName("Msg").item(0).getTextContent());
		}
	}

	@Override
	public void onError(boolean isNetError, Element responseElem, IOException ex) {
		if (isNetError) {
			return;
		}
		String msg = responseElem.getElementsByTagName("Msg").item(0).getTextContent();
		if (msg.contains("密码")) {
			activity.llPassword.setVisibility(View.VISIBLE);
		}
		activity.messageHelper.show(msg);
	}
}
