/*
 * Builds the HT request that names a source table point and a destination point, each in its own
 * element.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 台位转移
 */
public class TableTransferRequest extends BaseRequest {
	private String pointCode;
	private String destPointCode;

	/**
	 * The first argument goes to PointCode and the second to DestPointCode; passing them in the
	 * other order swaps the two elements' contents.
	 */
	public TableTransferRequest(String pointCode, String destPointCode) {
		this.pointCode = pointCode;
		this.destPointCode = destPointCode;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "HT");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.startTag("", "PointCode");
			serializer.text(pointCode);
			serializer.endTag("", "PointCode");
			serializer.startTag("", "DestPointCode");
			serializer.text(destPointCode);
			serializer.endTag("", "DestPointCode");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
