package com.pelribex.server.mobilephone.crm.data;

/**
 * Masks a member's details on printed slips: a name keeps its first character, a mobile its
 * first three and last four digits. Null stays null.
 */
public class FieldFormatter {

    public static String formatName(String name) {
        if (name == null || name.length() < 2) {
            return name;
        }
        StringBuilder masked = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    public static String formatMobile(String mobile) {
        if (mobile == null || mobile.length() < 8) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }
}
