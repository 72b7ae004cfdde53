/*
 * Builds a print request XML whose command name is either given by the caller or fixed to
 * LklPrintMode. toXml writes BillType, PointCode, BSID and PDAIndex in that order under the device
 * code attribute.
 */
package com.pelribex.request;

import android.text.TextUtils;
import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/** 综合打印 */
public class PrintModeRequest extends BaseRequest {

	private String billType;
	private String bsId;
	private String pdaIndex;
	private String pointCode;
	private String cmd;

	/**
	 * Command-only form: bill type, BSID and PDA index are set to empty strings, so their elements
	 * are written with no text.
	 */
	public PrintModeRequest(String cmd){
		this.billType="";
		this.bsId="";
		this.pdaIndex="";
		this.cmd=cmd;
	}

	/**
	 * This form always sends the LklPrintMode command with the three given values.
	 */
	public PrintModeRequest( String billType, String bsId, String pdaIndex) {
		this.billType = billType;
		this.bsId = bsId;
		this.pdaIndex = pdaIndex;
		this.cmd="LklPrintMode";
	}

	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", cmd);
			xmlSerializer.attribute("", "DevCode", dataManager.getDevCode());
			xmlSerializer.startTag("", "BillType");
			xmlSerializer.text(billType);
			xmlSerializer.endTag("", "BillType");
			xmlSerializer.startTag("", "PointCode");
			// When pointCode is null or empty, the table code from dataManager is used instead,
			// read at the moment toXml runs.
			xmlSerializer.text(TextUtils.isEmpty(pointCode)==true?dataManager.getTableCode():pointCode);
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
