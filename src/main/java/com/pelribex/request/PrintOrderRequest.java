/*
 * Builds the LklPrintOrder request XML with the bill type, BSID and PDA index given at
 * construction and the device code from dataManager. Elements follow a fixed order: BillType,
 * PointCode, BSID, PDAIndex.
 */
package com.pelribex.request;

import android.text.TextUtils;
import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/** 订购单打印 */
public class PrintOrderRequest extends BaseRequest {

	private String billType;
	private String bsId;
	private String pdaIndex;
    private String pointCode;

	/**
	 * All three values are stored as given and later written as element text without any checks.
	 */
	public PrintOrderRequest( String billType, String bsId, String pdaIndex) {
		this.billType = billType;
		this.bsId = bsId;
		this.pdaIndex = pdaIndex;
	}

	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "LklPrintOrder");
			xmlSerializer.attribute("", "DevCode", dataManager.getDevCode());
			xmlSerializer.startTag("", "BillType");
			xmlSerializer.text(billType);
			xmlSerializer.endTag("", "BillType");
			xmlSerializer.startTag("", "PointCode");
			// Falls back to dataManager's current table code when pointCode is null or empty. The
			// lookup happens during toXml, not at construction.
			xmlSerializer.text(TextUtils.isEmpty(pointCode) ? dataManager.getTableCode() : pointCode);
			xmlSerializer.endTag("", "PointCode");
			xmlSerializer.startTag("", "BSID");
			xmlSerializer.text(bsId);
			xmlSerializer.endTag("", "BSID");
			xmlSerializer.startTag("", "PDAIndex");
			xmlSerializer.text(pdaIndex);
			xmlSerializer.endTag("", "PDAIndex");
			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			return stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
