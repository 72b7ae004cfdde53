/*
 * Builds the SJDL login request XML from the user code, the password and the app version name. The
 * version is read from dataManager when the object is built. The device id is read when toXml
 * runs.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/** 登录请求 */
public class LoginRequest extends BaseRequest {

	private String version;
	private String userCode;
	private String password;

	public LoginRequest(String userCode, String password) {
		this.version = dataManager.getAppVersionName();
		this.userCode = userCode;
		this.password = password;
	}

	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			// The note is the fixed label followed directly by the version string, with no
			// separator between them.
			xmlSerializer.attribute("", "DevNote", "Android手机点餐系统" + version); // 当前
																					// 版本
																					// 号
			xmlSerializer.attribute("", "DevVersion", version); // 当前 版本 号
			// Activation and DevCode are written with empty values here instead of being read from
			// dataManager, which supplies only DevID.
			xmlSerializer.attribute("", "Activation", "");
			xmlSerializer.attribute("", "CMD", "SJDL");
			xmlSerializer.attribute("", "DevCode", "");
			xmlSerializer.attribute("", "DevID", dataManager.getDevId());
			xmlSerializer.startTag("", "UserCode");
			xmlSerializer.text(userCode);
			xmlSerializer.endTag("", "UserCode");
			xmlSerializer.startTag("", "PWD");
			xmlSerializer.text(password);
			xmlSerializer.endTag("", "PWD");
			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			return stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
