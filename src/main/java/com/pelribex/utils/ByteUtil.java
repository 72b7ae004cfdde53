/*
 * Turns the first bytes of an array into upper-case hex text, two digits per byte.
 */
package com.pelribex.utils;

/**
 * 字节转换
 */
public class ByteUtil {
	/**
	 * 前 length 个字节转成十六进制字符串（BCD 卡号即为数字）
	 */
	public static String bytesToString(byte[] bytes, int length) {
		StringBuilder sb = new StringBuilder();
		// The loop also stops at the array's end, so a length past the end converts the whole
		// array. A length of zero or less gives an empty string.
		for (int i = 0; i < length && i < bytes.length; i++) {
			// The mask turns the byte into an int from 0 to 255; for example -1 becomes 255 and
			// prints as FF.
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
