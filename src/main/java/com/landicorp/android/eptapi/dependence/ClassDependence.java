/*
 * A "class" dependency node that also owns its method nodes. getMethods returns the live list that
 * the parser appends to.
 */
package com.landicorp.android.eptapi.dependence;

import java.util.ArrayList;
import java.util.List;

public class ClassDependence extends DependencyNode {

	private List<MethodDependence> methods;
	
	public ClassDependence(String className) {
		super("class", className);
		methods = new ArrayList<MethodDependence>();
	}

	public List<MethodDependence> getMethods() {
		return methods;
	}
}
