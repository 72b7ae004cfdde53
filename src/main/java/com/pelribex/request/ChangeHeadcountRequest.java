/*
 * Builds the XGTT request carrying a table point code and a new headcount, both written verbatim
 * as element text.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 修改就餐人数
 */
public class ChangeHeadcountRequest extends BaseRequest {
	private String pointCode;
	private String peopQty;

	public ChangeHeadcountRequest(String pointCode, String peopQty) {
		this.pointCode = pointCode;
		this.peopQty = peopQty;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "XGTT");
			// Only CMD and DevCode are set on the root here; no DevID attribute is written for
			// this command.
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.startTag("", "PointCode");
			serializer.text(pointCode);
			serializer.endTag("", "PointCode");
			serializer.startTag("", "PeopQty");
			// peopQty is sent as the given text; no numeric check is made before serialization.
			serializer.text(peopQty);
			serializer.endTag("", "PeopQty");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
