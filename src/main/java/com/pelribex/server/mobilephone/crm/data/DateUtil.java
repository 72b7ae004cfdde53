package com.pelribex.server.mobilephone.crm.data;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The dates printed on CRM receipts. */
public class DateUtil {

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Today, as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
