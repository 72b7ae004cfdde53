/*
 * Keeps the returned print data on the screen and prints it. Any failure, network or server, still
 * reports the payment as done but the bill as unprinted.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.net.SoapClient;

import java.io.IOException;

import org.w3c.dom.Element;

/** The settled bill's print data (LklPrintOrder type 2), printed on the terminal's printer. */
class PayResultCallback implements SoapClient.SoapResultListener {

	private final Mob_Pay_Bill activity;

	PayResultCallback(Mob_Pay_Bill activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Element resultElem) {
		// printBill reads printXml, so it is set first.
		activity.printXml = resultElem;
		Mob_Pay_Bill.printBill(activity);
	}

	@Override
	public void onError(boolean isNetError, Element responseElem, IOException ex) {
		Mob_Pay_Bill.showConfirm(activity, "结账成功，结账单未能打印");
	}
}
