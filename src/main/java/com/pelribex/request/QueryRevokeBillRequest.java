/*
 * Builds the QRVBill request, sending the device code and one table point code.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 查询可退菜的点菜单
 */
public class QueryRevokeBillRequest extends BaseRequest {
	private String pointCode;

	public QueryRevokeBillRequest(String pointCode) {
		// The point code is the only per-request value; the device code comes from the settings
		// singleton when toXml runs.
		this.pointCode = pointCode;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "QRVBill");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.startTag("", "PointCode");
			serializer.text(pointCode);
			serializer.endTag("", "PointCode");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
