/*
 * Formats amounts with exactly two decimals and at least one integer digit, either bare or with a
 * yuan sign in front. For example, " 3.5 " gives "3.50" and 12 gives "￥12.00". String inputs are
 * trimmed and parsed as float, so text that isn't a number throws NumberFormatException.
 */
package com.pelribex.utils;

import java.text.DecimalFormat;

public class MoneyFormat {

	public static String format2(String input) {
		DecimalFormat dc = new DecimalFormat("####0.00");
		return dc.format(Float.parseFloat(input.trim())) + "";
	}
	
	public static String format2(Float input) {
		DecimalFormat dc = new DecimalFormat("####0.00");
		return dc.format(input) + "";
	}
	
	public static String formatYuan(String input) {
		DecimalFormat dc = new DecimalFormat("####0.00");
		return "￥" + dc.format(Float.parseFloat(input.trim()));
	}
	
	public static String formatYuan(Float input) {
		DecimalFormat dc = new DecimalFormat("####0.00");
		return "￥" + dc.format(input);
	}
}
