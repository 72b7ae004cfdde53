/*
 * Contract for objects that render themselves as an XML request string.
 */
package com.pelribex.request;

public interface RequestXml {
	String toXml();
}
