/*
 * Builds the RVItem request, carrying the device code and one RvID value supplied by the caller.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class RevokeItemRequest extends BaseRequest {
	private String rvId;

	public RevokeItemRequest(String rvId) {
		this.rvId = rvId;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "RVItem");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.startTag("", "RvID");
			// rvId is written verbatim; the constructor stores it without any conversion or check.
			serializer.text(rvId);
			serializer.endTag("", "RvID");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
