/*
 * Builds the ChangeItemPresent request for a table point, an authorisation number and a list of
 * item maps. Each map becomes one Item element whose sixteen attributes are copied, in a fixed
 * order, from the map entries of the same names through toString.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

/**
 * 菜品赠送
 */
public class ChangeItemPresentRequest extends BaseRequest {
	private String pointCode;
	private String presentAuthNo;
	/**
	 * Each map must hold every key read in toXml with a non-null value; a missing key makes get
	 * return null and toString throw, which surfaces as a RuntimeException.
	 */
	private ArrayList<HashMap<String, Object>> items;

	public ChangeItemPresentRequest(String pointCode, String presentAuthNo, ArrayList<HashMap<String, Object>> items) {
		super();
		this.pointCode = pointCode;
		this.presentAuthNo = presentAuthNo;
		this.items = items;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "ChangeItemPresent");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.startTag("", "PointCode");
			serializer.text(pointCode);
			serializer.endTag("", "PointCode");
			serializer.startTag("", "PresentAuthNo");
			serializer.text(presentAuthNo);
			serializer.endTag("", "PresentAuthNo");
			serializer.startTag("", "ItemList");

			// Items keep their list order; an empty list produces an empty ItemList element.
			for (int index = 0; index < items.size(); ++index) {
				serializer.startTag("", "Item");
				// Values may be any Object and toString decides the text, so a Double 2.0 is sent
				// as "2.0" while an Integer 2 is sent as "2".
				serializer.attribute("", "GUID", items.get(index).get("GUID").toString());
				serializer.attribute("", "ID", items.get(index).get("ID").toString());
				serializer.attribute("", "Code", items.get(index).get("Code").toString());
				serializer.attribute("", "Name", items.get(index).get("Name").toString());
				serializer.attribute("", "UnitID", items.get(index).get("UnitID").toString());
				serializer.attribute("", "UnitName", items.get(index).get("UnitName").toString());
				serializer.attribute("", "ProfMode", items.get(index).get("ProfMode").toString());
				serializer.attribute("", "ItemFlg", items.get(index).get("ItemFlg").toString());
				serializer.attribute("", "SMItemFlg", items.get(index).get("SMItemFlg").toString());
				serializer.attribute("", "Pr3", items.get(index).get("Pr3").toString());
				serializer.attribute("", "CMakeFee", items.get(index).get("CMakeFee").toString());
				serializer.attribute("", "FreeReasID", items.get(index).get("FreeReasID").toString());
				serializer.attribute("", "CQty", items.get(index).get("CQty").toString());
				serializer.attribute("", "CSQty", items.get(index).get("CSQty").toString());
				// Both the CQty/CSQty pair and the CQtyNew/CSQtyNew pair are sent on every line.
				serializer.attribute("", "CQtyNew", items.get(index).get("CQtyNew").toString());
				serializer.attribute("", "CSQtyNew", items.get(index).get("CSQtyNew").toString());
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
