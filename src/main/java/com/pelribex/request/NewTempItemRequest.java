/*
 * Builds the NEWTEMPITEM request describing an ad-hoc item by name, price, unit name and item
 * class code.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 新增临时菜品
 */
public class NewTempItemRequest extends BaseRequest {
	private String itemName;
	private String unitName;
	/**
	 * Price is kept as a string and sent as given; no number formatting or validation happens
	 * here, so "12.50" stays "12.50".
	 */
	private String price;
	private String classCode;

	/**
	 * Parameters arrive as name, unit, price, class, but toXml writes cItemName, mPrice,
	 * cUnitName, cItemClassCode, so unit and price swap places in the output.
	 */
	public NewTempItemRequest(String itemName, String unitName, String price, String classCode) {
		super();
		this.itemName = itemName;
		this.unitName = unitName;
		this.price = price;
		this.classCode = classCode;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "NEWTEMPITEM");
			// Only DevCode identifies the device here; no DevID is written.
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.startTag("", "cItemName");
			serializer.text(itemName);
			serializer.endTag("", "cItemName");
			serializer.startTag("", "mPrice");
			serializer.text(price);
			serializer.endTag("", "mPrice");
			serializer.startTag("", "cUnitName");
			serializer.text(unitName);
			serializer.endTag("", "cUnitName");
			serializer.startTag("", "cItemClassCode");
			serializer.text(classCode);
			serializer.endTag("", "cItemClassCode");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
