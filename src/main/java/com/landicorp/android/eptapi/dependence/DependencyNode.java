/*
 * A named API element of some kind, mapping each module it depends on to the version it needs
 * since; adding the same module again replaces the earlier version. toString writes one line per
 * dependent module, and returns an empty string when there are none.
 */
package com.landicorp.android.eptapi.dependence;

import java.util.HashMap;
import java.util.Map;

public class DependencyNode {

	private String kind;
	private String name;
	private String summary;
	private Map<String,String> dependents;
	
	public DependencyNode(String kind, String name) {
		summary = "";
		dependents = new HashMap<String, String>();
		this.kind = kind;
		this.name = name;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public void addDependent(String module, String since) {
		dependents.put(module, since);
	}
	
	public Map<String,String> getDependents() {
		return dependents;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for (String module : dependents.keySet()) {
			buffer.append("[").append(kind).append("=").append(name).append("]:");
			buffer.append("<dependent module=\"").append(module).append("\" ");
			buffer.append("since=\"").append(dependents.get(module)).append("\"/>");
			buffer.append("\n");
		}
		return buffer.toString();
	}
	
}
