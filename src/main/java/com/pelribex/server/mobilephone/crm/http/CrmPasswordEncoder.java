package com.pelribex.server.mobilephone.crm.http;

import java.security.MessageDigest;

/**
 * Passwords travel to the CRM cloud as the lower-case hex MD5 of their UTF-8 bytes; null stays
 * null.
 */
public class CrmPasswordEncoder {

    public static String encode(String password) {
        if (password == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
