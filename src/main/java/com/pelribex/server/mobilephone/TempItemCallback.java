package com.pelribex.server.mobilephone;

import com.pelribex.net.SoapClient;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;

import org.w3c.dom.Element;

/** The server's answer of the temporary dishes: they are added to the menu and listed; an error shows the server's message. */
final class TempItemCallback implements SoapClient.SoapResultListener {
	private final Mob_Add_Orderlist orderlist;

	TempItemCallback(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onSuccess(Element resultElem) {
		orderlist.xmlData = XmlUtils.toXmlString(resultElem);
		Mob_Add_Orderlist.insertTempItems(orderlist);
	}

	@Override
	public void onError(boolean isNetError, Element responseElem, IOException ex) {
		if (!isNetError)
			orderlist.viewHelper.show(responseElem.getElementsByTagName("Msg").item(0).getTextContent());
	}
}
