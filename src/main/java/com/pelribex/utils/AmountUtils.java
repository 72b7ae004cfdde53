package com.pelribex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money arithmetic on the amounts the app keeps as strings or floats. Values are taken through
 * their decimal text (an empty or null value counts as 0), so 0.1 + 0.2 gives 0.3; sums,
 * differences and products are rounded to cents, quotients keep six decimals.
 */
public class AmountUtils {

	private static BigDecimal of(Object value) {
		if (value == null) return BigDecimal.ZERO;
		String text = value.toString().trim();
		return text.length() == 0 ? BigDecimal.ZERO : new BigDecimal(text);
	}

	private static String text(BigDecimal value, int scale) {
		return value.setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static Float cents(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).floatValue();
	}

	public static Float add(Object a, Object b) {
		return cents(of(a).add(of(b)));
	}

	public static String addAsString(Object a, Object b) {
		return text(of(a).add(of(b)), 2);
	}

	public static Float subtract(Object a, Object b) {
		return cents(of(a).subtract(of(b)));
	}

	public static String subtract(String a, Object b) {
		return text(of(a).subtract(of(b)), 2);
	}

	public static String subtract(Float a, String b) {
		return text(of(a).subtract(of(b)), 2);
	}

	public static Float difference(Object a, Object b) {
		return subtract(a, b);
	}

	public static String multiply(String a, String b) {
		return text(of(a).multiply(of(b)), 2);
	}

	public static Float multiply(Object a, Object b) {
		return cents(of(a).multiply(of(b)));
	}

	public static String divide(String a, String b) {
		return text(of(a).divide(of(b), 6, RoundingMode.HALF_UP), 6);
	}

	public static String divide(String a, int b) {
		return divide(a, String.valueOf(b));
	}

	public static Float divide(String a, double b) {
		return of(a).divide(of(b), 6, RoundingMode.HALF_UP).floatValue();
	}
}
