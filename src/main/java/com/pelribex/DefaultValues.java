/*
 * Single-entry placeholder arrays: one label and a matching zero value.
 */
package com.pelribex;

public final class DefaultValues {
	public static final String[] NONE_LABELS = new String[] { "无" };
	public static final int[] ZERO_VALUES = new int[] { 0 };
}
