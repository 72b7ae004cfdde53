package com.pelribex.utils;

/** Checks typed server addresses. */
public class IpUtils {

	/** True for a dotted IPv4 address: four decimal parts of 0 to 255. */
	public static boolean isValidIp(String ip) {
		return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}
}
