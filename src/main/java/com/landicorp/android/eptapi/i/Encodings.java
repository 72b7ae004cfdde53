/*
 * Turns strings into GBK bytes; toGbkBytes returns null instead of throwing when the runtime has
 * no GBK charset.
 */
package com.landicorp.android.eptapi.i;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class Encodings {
    /**
     * Read once, when the class loads.
     */
    private static final String DEFAULT_CHARSET = Charset.defaultCharset().name();
    private static final boolean JAPANESE_DEFAULT =
            "SJIS".equalsIgnoreCase(DEFAULT_CHARSET) ||
                    "EUC_JP".equalsIgnoreCase(DEFAULT_CHARSET);

    public static byte[] toGbkBytes(String string) {
        byte[] x = null;
        try {
            x = string.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
        }
        return x;
    }

}
