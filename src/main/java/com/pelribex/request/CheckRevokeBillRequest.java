/*
 * Builds the ChkRvBill request, adding to the device header one Type element whose text is the
 * string passed in.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CheckRevokeBillRequest extends BaseRequest {
	/**
	 * Stored without checks and written verbatim as the Type text; this class places no limit on
	 * which values are allowed.
	 */
	private String type;

	public CheckRevokeBillRequest(String type) {
		this.type = type;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "ChkRvBill");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.attribute("", "DevID", dataManager.getDevId());
			serializer.startTag("", "Type");
			serializer.text(type);
			serializer.endTag("", "Type");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
