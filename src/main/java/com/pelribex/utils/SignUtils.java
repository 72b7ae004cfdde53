package com.pelribex.utils;

import com.iboxpay.cashbox.minisdk.model.Config;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/** Signs iBoxPay cashbox requests. */
public class SignUtils {

	/**
	 * MD5 (upper-case hex) of the trade's fields and the extra data, sorted by name and joined as
	 * name=value with '&', followed by the merchant key.
	 */
	public static String buildSign(Config config, String totalFee, String outTradeNo, String tradeNo, String mchtKey, Map<String, String> data) {
		TreeMap<String, String> fields = new TreeMap<String, String>(data);
		fields.put("totalFee", totalFee);
		fields.put("outTradeNo", outTradeNo);
		fields.put("tradeNo", tradeNo);
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (text.length() > 0) text.append('&');
			text.append(field.getKey()).append('=').append(field.getValue());
		}
		text.append(mchtKey);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
