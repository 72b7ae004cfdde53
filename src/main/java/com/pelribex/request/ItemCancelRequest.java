/*
 * Builds the TC request for a table point and order index, with an authorisation number and a list
 * of item maps. Every map is written as one Item carrying its code and quantities, plus the single
 * cancel reason shared by the whole request.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

/**
 * 退菜
 */
public class ItemCancelRequest extends BaseRequest {
	private String pointCode;
	private String authNo;
	/**
	 * One reason code applies to every item; it is repeated as CancReasCode on each Item rather
	 * than sent once.
	 */
	private String cancelReason;
	/**
	 * Each map needs non-null ItemCode, Quantity and SgQuantity entries; any other keys are
	 * ignored.
	 */
	private ArrayList<HashMap<String, Object>> items;
	private String pdaIndex;

	public ItemCancelRequest(String pointCode, String authNo, String cancelReason,
			ArrayList<HashMap<String, Object>> items, String pdaIndex) {
		super();
		this.pointCode = pointCode;
		this.authNo = authNo;
		this.cancelReason = cancelReason;
		this.items = items;
		this.pdaIndex = pdaIndex;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "TC");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.startTag("", "PointCode");
			serializer.text(pointCode);
			serializer.endTag("", "PointCode");
			serializer.startTag("", "PDAIndex");
			serializer.text(pdaIndex);
			serializer.endTag("", "PDAIndex");
			serializer.startTag("", "AuthNO");
			serializer.text(authNo);
			serializer.endTag("", "AuthNO");
			serializer.startTag("", "ItemList");
			// An empty list yields an empty ItemList; two maps yield two Items carrying the same
			// CancReasCode.
			for (int index = 0; index < items.size(); ++index) {
				serializer.startTag("", "Item");
				serializer.attribute("", "ItemCode", items.get(index).get("ItemCode").toString());
				serializer.attribute("", "Quantity", items.get(index).get("Quantity").toString());
				serializer.attribute("", "SgQuantity", items.get(index).get("SgQuantity").toString());
				serializer.attribute("", "CancReasCode", cancelReason);
				serializer.endTag("", "Item");
			}
			serializer.endTag("", "ItemList");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
