// Stand-in for the Lakala cloud POS SDK's hex helper (no registry serves it): bcd2str writes each
// byte as its two BCD (hex) digits, e.g. {0x10, 0x01} -> "1001".
package com.lkl.cloudpos.util;

public class HexUtil {
    public static String bcd2str(byte[] bytes) {
        StringBuilder digits = new StringBuilder();
        for (byte b : bytes) {
            digits.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return digits.toString();
    }
}
