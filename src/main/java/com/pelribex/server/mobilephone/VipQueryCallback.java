package com.pelribex.server.mobilephone;

import com.pelribex.net.SoapClient;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * After the dishes were priced anew: the member's card at the new total (its answer kept for the
 * card payment), then the receivable and the amounts shown. Without a card the amounts still follow.
 */
class VipQueryCallback implements SoapClient.SoapResultListener {

	private final Mob_Pay_Bill activity;

	VipQueryCallback(Mob_Pay_Bill activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Element resultElem) {
		if (resultElem.getElementsByTagName("Card").getLength() == 1) {
			activity.vipXml = XmlUtils.toXmlString(resultElem);
		}
		refresh();
	}

	@Override
	public void onError(boolean isNetError, Element responseElem, IOException ex) {
		refresh();
	}

	private void refresh() {
		Mob_Pay_Bill.payOrder.recalculate();
		Mob_Pay_Bill.refreshAmounts(activity);
		activity.refreshSelectedPayments();
	}
}
