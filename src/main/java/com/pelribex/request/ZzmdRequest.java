/*
 * Builds the XML body for the ZZMD command. The body is a Request root with CMD and DevCode
 * attributes, followed by PointCode, PayWayID and OrderType elements filled from the constructor
 * in that order. toXml follows the same serializer pattern as the other requests and wraps any
 * serializer failure in a RuntimeException.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * ZZMD 命令请求
 */
public class ZzmdRequest extends BaseRequest {
	private String pointCode;
	private String payWayId;
	private String orderType;

	/**
	 * @param pointCode
	 *            PointCode 节点内容
	 * @param payWayId
	 *            PayWayID 节点内容
	 * @param orderType
	 *            OrderType 节点内容
	 */
	public ZzmdRequest(String pointCode, String payWayId, String orderType) {
		this.pointCode = pointCode;
		this.payWayId = payWayId;
		this.orderType = orderType;
	}

	@Override
	public String toXml() {
		// A fresh serializer and writer are created for each call, so nothing carries over between
		// calls and the device code is read again each time.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "ZZMD");
			serializer.attribute("", "DevCode", dataManager.getDevCode());

			serializer.startTag("", "PointCode");
			serializer.text(pointCode);
			serializer.endTag("", "PointCode");

			// The element name is PayWayID with a capital ID, and XML matching is case-sensitive,
			// so keep the spelling exactly as written.
			serializer.startTag("", "PayWayID");
			serializer.text(payWayId);
			serializer.endTag("", "PayWayID");

			serializer.startTag("", "OrderType");
			serializer.text(orderType);
			serializer.endTag("", "OrderType");

			serializer.endTag("", "Request");
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			// Serializer failures come back as an unchecked RuntimeException that carries the
			// original exception as its cause.
			throw new RuntimeException(e);
		}
	}
}
