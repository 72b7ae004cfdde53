package com.pelribex.server.mobilephone;

import android.os.Handler;
import android.view.View;

import com.pelribex.AppSettings;
import com.pelribex.net.SoapClient;
import com.pelribex.request.UnlockPointRequest;

import java.io.IOException;

import org.w3c.dom.Element;

/** The return button of an older screen. */
class ReturnClickListener implements View.OnClickListener {

	private Mob_Pay_Bill payBill;

	ReturnClickListener(Mob_Pay_Bill payBill) {
		this.payBill = payBill;
	}

	@Override
	public void onClick(View v) {
		if (payBill != null) {
			leavePayBill();
		}
	}

	/** Pay bill: leaves the table's bill to other devices (QuerySettItem held it) and closes. */
	private void leavePayBill() {
		new SoapClient(new UnlockPointRequest(), AppSettings.getInstance(), new Handler()).sendRequest(payBill,
				new SoapClient.SoapResultListener() {
					@Override
					public void onSuccess(Element resultElem) {
						payBill.finish();
					}

					@Override
					public void onError(boolean isNetError, Element responseElem, IOException ex) {
						payBill.finish();
					}
				});
	}
}
