/*
 * Builds the ChkRv request from settings alone: the device header plus the stored timestamp as
 * LastRvTime.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 检查可退菜
 */
public class CheckRevokeRequest extends BaseRequest {

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "ChkRv");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.attribute("", "DevID", dataManager.getDevId());
			serializer.startTag("", "LastRvTime");
			// The timestamp is read when toXml runs, not at construction, so a request built
			// earlier still sends the value stored at serialization time.
			serializer.text(dataManager.getTimeStamp());
			serializer.endTag("", "LastRvTime");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
