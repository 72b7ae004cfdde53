/*
 * A serializable record of one module that needs updating: the version it must reach, and the
 * version the system reports, which is empty when none was reported. toString renders it as a
 * small XML-like block of module, updateTo and systemVersion elements. A null field prints as the
 * text null.
 */
package com.landicorp.android.eptapi.dependence;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

	private String systemVersion;
	private String module;
	private String updateTo;
	
	public String getModule() {
		return module;
	}
	
	public void setModule(String module) {
		this.module = module;
	}
	
	public String getSystemVersion() {
		return systemVersion;
	}
	
	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
	
	public String getUpdateTo() {
		return updateTo;
	}
	
	public void setUpdateTo(String updateTo) {
		this.updateTo = updateTo;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<update>").append("\n");
		buffer.append("\t<module>").append(module).append("</module>").append("\n");
		buffer.append("\t<updateTo>").append(updateTo).append("</updateTo>").append("\n");
		buffer.append("\t<systemVersion>").append(systemVersion).append("</systemVersion>").append("\n");
		buffer.append("</update>");
		return buffer.toString();
	}
	
}
