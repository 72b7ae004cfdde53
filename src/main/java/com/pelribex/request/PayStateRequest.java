/*
 * Builds the GetPayState request XML from a pay way id, a pay code and a query type. The table
 * code is not passed in. It is read from dataManager when toXml runs, so it is whichever table is
 * current at that moment.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PayStateRequest extends BaseRequest {

	private String payWayId;
	private String payCode;
	private String queryType;

	/**
	 * Each value lands in its own element: payWayId in PayWayID, payCode in Pay and queryType in
	 * GetType.
	 */
	public PayStateRequest(String payWayId, String payCode, String queryType) {
		this.payWayId = payWayId;
		this.payCode = payCode;
		this.queryType = queryType;
	}
	
	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "GetPayState");
			xmlSerializer.attribute("", "DevCode", dataManager.getDevCode());
			xmlSerializer.attribute("", "DevID", dataManager.getDevId());
			xmlSerializer.startTag("", "PointCode");
			xmlSerializer.text(dataManager.getTableCode());
			xmlSerializer.endTag("", "PointCode");
			xmlSerializer.startTag("", "PayWayID");
			xmlSerializer.text(payWayId);
			xmlSerializer.endTag("", "PayWayID");
			xmlSerializer.startTag("", "Pay");
			xmlSerializer.text(payCode);
			xmlSerializer.endTag("", "Pay");
			xmlSerializer.startTag("", "GetType");
			xmlSerializer.text(queryType);
			xmlSerializer.endTag("", "GetType");
			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			return stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
