package com.pelribex.request;

import com.pelribex.AppSettings;
import com.pelribex.TCSLApplication;

/**
 * Shares the settings singleton; its toXml returns null, so subclasses override it.
 */
public class BaseRequest implements RequestXml {
	protected TCSLApplication app = TCSLApplication.getInstance();
	protected AppSettings dataManager = AppSettings.getInstance();

	@Override
	public String toXml() {
		return null;
	}
}
