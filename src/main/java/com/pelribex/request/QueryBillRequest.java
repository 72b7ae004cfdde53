/*
 * Builds the CXZD request, which sends a table point code and a bill type string with the device
 * code.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class QueryBillRequest extends BaseRequest {
	private String pointCode;
	private String billType;

	public QueryBillRequest(String pointCode, String billType) {
		this.pointCode = pointCode;
		// billType is stored as given and becomes the BillType text; this class does not restrict
		// its values.
		this.billType = billType;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "CXZD");
			// Only CMD and DevCode are set on the root; no DevID is written.
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			// 点菜点
			serializer.startTag("", "PointCode");
			serializer.text(pointCode);
			serializer.endTag("", "PointCode");
			// 单据类型
			serializer.startTag("", "BillType");
			serializer.text(billType);
			serializer.endTag("", "BillType");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
