/*
 * Builds the CT request, which sends a single table point code with the device code.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 关闭台位请求
 */
public class CloseTableRequest extends BaseRequest {
	private String pointCode;

	public CloseTableRequest(String pointCode) {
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
			// The root carries CMD and DevCode only; no DevID is added for this command.
			serializer.attribute("", "CMD", "CT");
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
