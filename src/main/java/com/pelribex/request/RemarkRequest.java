/*
 * Builds the XML body for the KHYQ command. The body is a Request root with CMD and DevCode
 * attributes, then a PointCode element and a RemarkContent element carrying the two constructor
 * values in that order. The remark is free text, so the serializer writes any <, > or & in it as
 * entities.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 备注请求类（KHYQ 命令）
 */
public class RemarkRequest extends BaseRequest {
	private String pointCode;
	private String remarkContent;

	/**
	 * 构建请求
	 * 
	 * @param pointCode
	 *            PointCode 节点内容
	 * @param remarkContent
	 *            备注内容
	 */
	public RemarkRequest(String pointCode, String remarkContent) {
		this.pointCode = pointCode;
		this.remarkContent = remarkContent;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// Declares UTF-8 and standalone='yes'. The output is still a Java String, and the
			// encoding is applied only when the caller writes it out as bytes.
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "KHYQ");
			serializer.attribute("", "DevCode", dataManager.getDevCode());

			serializer.startTag("", "PointCode");
			serializer.text(pointCode);
			serializer.endTag("", "PointCode");

			serializer.startTag("", "RemarkContent");
			// The remark text is inserted as given, with no trimming or length limit.
			serializer.text(remarkContent);
			serializer.endTag("", "RemarkContent");

			serializer.endTag("", "Request");
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			// Serializer exceptions are wrapped in an unchecked RuntimeException that keeps the
			// original cause.
			throw new RuntimeException(e);
		}
	}
}
