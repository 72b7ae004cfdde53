/*
 * Builds the XML body for the LINK command. It is the only request among these that also sends
 * DevID, as a second attribute next to DevCode. It takes no constructor arguments, and its one
 * child element, DevType, always holds the literal 4.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 连接请求类（LINK 命令）
 */
public class LinkRequest extends BaseRequest {
	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "LINK");
			// Both device attributes are read from dataManager at the moment toXml runs, not when
			// the request is created.
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.attribute("", "DevID", dataManager.getDevId());
			serializer.startTag("", "DevType");
			// This value is a fixed literal; it is not read from dataManager like the attributes.
			serializer.text("4");
			serializer.endTag("", "DevType");

			serializer.endTag("", "Request");
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
