/*
 * Builds the MCBindBS request that sends a member card number together with a table point, with
 * both values from the constructor and the device identity from settings.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class MemberCardBindRequest extends BaseRequest {
	private String memberCardNo;
	private String pointCode;

	/**
	 * Argument order is card number first, then point code, the reverse of the element order in
	 * the output.
	 */
	public MemberCardBindRequest(String memberCardNo, String pointCode) {
		this.memberCardNo = memberCardNo;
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
			serializer.attribute("", "CMD", "MCBindBS");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.attribute("", "DevID", dataManager.getDevId());
			// 点菜点
			serializer.startTag("", "PointCode");
			serializer.text(pointCode);
			serializer.endTag("", "PointCode");
			// 会员卡号
			serializer.startTag("", "MemberCardNo");
			serializer.text(memberCardNo);
			serializer.endTag("", "MemberCardNo");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
