/*
 * Builds the PSPayInfo request XML for one table. The device code from dataManager is the only
 * attribute after CMD. PointCode and OrderType elements hold the two constructor values unchanged.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 请求支付信息
 */
public class PayInfoRequest extends BaseRequest {

	private String pointCode;
	private String orderType;
	
	public PayInfoRequest(String pointCode, String orderType) {
		super();
		this.pointCode = pointCode;
		this.orderType = orderType;
	}

	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "PSPayInfo");
			xmlSerializer.attribute("", "DevCode", dataManager.getDevCode());

			// 台位号
			xmlSerializer.startTag("", "PointCode");
			xmlSerializer.text(pointCode);
			xmlSerializer.endTag("", "PointCode");

			// The order type is passed through as a string, and this class does not check its
			// value.
			xmlSerializer.startTag("", "OrderType");
			xmlSerializer.text(orderType);
			xmlSerializer.endTag("", "OrderType");

			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			
			return stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
