/*
 * Builds the UpdateDevInfo request entirely from settings: the device header, the app version name
 * and the database version.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class UpdateDevInfoRequest extends BaseRequest {
	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "UpdateDevInfo");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.attribute("", "DevID", dataManager.getDevId());
			// BindPointCode is sent as an empty element in every request this class builds.
			serializer.startTag("", "BindPointCode");
			serializer.text("");
			serializer.endTag("", "BindPointCode");
			serializer.startTag("", "AppVer");
			// Both version values are read from settings at the moment toXml runs.
			serializer.text(dataManager.getAppVersionName());
			serializer.endTag("", "AppVer");
			serializer.startTag("", "ArchVersion");
			serializer.text(dataManager.getDbVersion());
			serializer.endTag("", "ArchVersion");
			serializer.startTag("", "PicVersion");
			// PicVersion is fixed at the text "0" rather than read from settings.
			serializer.text("0");
			serializer.endTag("", "PicVersion");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
