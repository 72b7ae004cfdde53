/*
 * Builds the BlkAcct request, which sends a table point code and an authorisation number together
 * with the current employee code from settings.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class BlockAccountRequest extends BaseRequest {
	String pointCode;
	String authNo;

	/**
	 * pointCode2 is stored as pointCode and written into the PointCode element.
	 */
	public BlockAccountRequest(String pointCode2, String authNo) {
		this.pointCode = pointCode2;
		this.authNo = authNo;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "BlkAcct");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.attribute("", "DevID", dataManager.getDevId());
			serializer.startTag("", "PointCode");
			serializer.text(pointCode);
			serializer.endTag("", "PointCode");
			serializer.startTag("", "AuthNo");
			serializer.text(authNo);
			serializer.endTag("", "AuthNo");
			serializer.startTag("", "EmpNo");
			// EmpNo is not a constructor argument; it is read from settings when toXml runs, so it
			// reflects whichever server code is set at that moment.
			serializer.text(dataManager.getServerCode());
			serializer.endTag("", "EmpNo");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
