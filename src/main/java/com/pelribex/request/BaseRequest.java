/*
 * Base for the request classes: holds the application and settings singletons that each subclass
 * reads its device and table data from, and offers a helper for commands whose request carries
 * only the device header.
 */
package com.pelribex.request;

import android.util.Xml;

import com.pelribex.AppSettings;
import com.pelribex.TCSLApplication;

import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;

public class BaseRequest implements RequestXml {
	protected TCSLApplication app = TCSLApplication.getInstance();
	protected AppSettings dataManager = AppSettings.getInstance();

	@Override
	public String toXml() {
		// Subclasses override this; the base itself returns null.
		return null;
	}

	/** The request of a command that names only the device: {@code <Request CMD=".." DevCode=".." DevID=".."/>}. */
	protected String deviceOnly(String cmd) {
		// Any serializer failure is rethrown unchecked, as in the subclasses' toXml methods.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", cmd);
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.attribute("", "DevID", dataManager.getDevId());
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
