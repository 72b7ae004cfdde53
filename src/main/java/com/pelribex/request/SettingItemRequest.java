/*
 * Builds the QuerySettItem request XML from a table point code, a member price value and a card
 * kind id. The device id and code come from dataManager as attributes. The three values follow as
 * PointCode, CardMemberPri and CardKindID elements, in that order.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SettingItemRequest extends BaseRequest {

	private String pointCode;

	private String cardMemberPri;

	private String cardKindId;

	/**
	 * cardMemberPri and cardKindId are both strings, so passing them in swapped order still
	 * compiles and sends each value under the other tag.
	 */
	public SettingItemRequest(String pointCode, String cardMemberPri,String cardKindId) {
		this.pointCode = pointCode;
		this.cardMemberPri = cardMemberPri;
		this.cardKindId = cardKindId;
	}

	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "QuerySettItem");
			xmlSerializer.attribute("", "DevID", dataManager.getDevId());
			xmlSerializer.attribute("", "DevCode", dataManager.getDevCode());

			xmlSerializer.startTag("", "PointCode");
			xmlSerializer.text(pointCode);
			xmlSerializer.endTag("", "PointCode");

			xmlSerializer.startTag("", "CardMemberPri");
			xmlSerializer.text(cardMemberPri);
			xmlSerializer.endTag("", "CardMemberPri");

			xmlSerializer.startTag("", "CardKindID");
			xmlSerializer.text(cardKindId);
			xmlSerializer.endTag("", "CardKindID");

			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			return stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
