package com.landicorp.android.eptapi.i;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class Encodings {
    private static final String a = Charset.defaultCharset().name();
    private static final boolean b =
            "SJIS".equalsIgnoreCase(a) ||
                    "EUC_JP".equalsIgnoreCase(a);

    public static byte[] toGbkBytes(String string) {
        byte[] x = null;
        try {
            x = string.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
        }
        return x;
    }

}
