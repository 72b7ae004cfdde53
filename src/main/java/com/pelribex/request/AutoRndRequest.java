/*
 * Builds the AutoRnd command as an XML string. A Request root carries the command name and the
 * device id and code from dataManager, and the pay code is the text of a single Pay element.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class AutoRndRequest extends BaseRequest {

	private String payCode;

	public AutoRndRequest(String payCode) {
		this.payCode = payCode;
	}

	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
	try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "AutoRnd");
			xmlSerializer.attribute("", "DevID", dataManager.getDevId());
			xmlSerializer.attribute("", "DevCode", dataManager.getDevCode());
			xmlSerializer.startTag("", "Pay");
			xmlSerializer.text(payCode);
			xmlSerializer.endTag("", "Pay");
			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			return stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
}
