/*
 * Builds the DYDC request XML for one table, with the device code as an attribute and the caller's
 * point code as the only child element. The point code is used exactly as given and has no
 * fallback to dataManager's table code.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/** 打印点菜单 */
public class PrintTicketRequest extends BaseRequest {
	
	private String pointCode;
	
	public PrintTicketRequest(String pointCode) {
		this.pointCode = pointCode;
	}

	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			// 命令
			xmlSerializer.attribute("", "CMD", "DYDC");
			xmlSerializer.attribute("", "DevCode", dataManager.getDevCode());
			
			// 台位号
			xmlSerializer.startTag("", "PointCode");
			xmlSerializer.text(pointCode);
			xmlSerializer.endTag("", "PointCode");
			
			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			return stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
