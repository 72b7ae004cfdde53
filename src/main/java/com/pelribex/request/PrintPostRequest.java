/*
 * Builds the LklPrintPosto request XML without constructor arguments. The device code and id
 * attributes and the EmpNo element are all read from dataManager each time toXml runs.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/** 打印交班 */
public class PrintPostRequest extends BaseRequest {

	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "LklPrintPosto");
			xmlSerializer.attribute("", "DevCode", dataManager.getDevCode());
			xmlSerializer.attribute("", "DevID", dataManager.getDevId());
			xmlSerializer.startTag("", "EmpNo");
			// EmpNo holds the server code stored in dataManager at call time, so the request uses
			// whichever code is held there.
			xmlSerializer.text(dataManager.getServerCode());
			xmlSerializer.endTag("", "EmpNo");
			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			return stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
