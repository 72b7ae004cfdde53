/*
 * Converts between Base64 text and bytes with Commons Codec, using the platform default charset
 * for the text.
 */
package com.pelribex.server.mobilephone.crm.http.rsa;

import org.apache.commons.codec.binary.Base64;

public class Base64Utils {
    public static byte[] decodeBase64(String input) {
        return Base64.decodeBase64(input.getBytes());
    }

    public static String encodeBase64(byte[] input) {
        return new String(Base64.encodeBase64(input));
    }
}
