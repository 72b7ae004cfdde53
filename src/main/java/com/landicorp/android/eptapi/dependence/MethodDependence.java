/*
 * A "method" dependency node whose summary holds the owning class name, and which may carry a
 * signature.
 */
package com.landicorp.android.eptapi.dependence;

public class MethodDependence extends DependencyNode {

	private String signature;
	
	public MethodDependence(String className, String methodName) {
		super("method", methodName);
		setSummary(className);
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
	

}
