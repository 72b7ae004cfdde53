package com.pelribex.server.mobilephone.crm.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Checks a resident ID card number (lower-case 'x' as check character): 18 characters with a
 * valid birth date and mod-11 check character, or the older 15 digits with a valid birth date.
 * Returns "YES" or the reason it fails.
 */
public class ResultChecker {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10x98765432";

    public static String check(String id) {
        String birth;
        if (id.matches("\\d{17}[0-9x]")) {
            birth = id.substring(6, 14);
        } else if (id.matches("\\d{15}")) {
            birth = "19" + id.substring(6, 12);
        } else {
            return "身份证号码应为15位数字或18位（末位可为x）";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            format.parse(birth);
        } catch (ParseException e) {
            return "身份证号码中的出生日期无效";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CHARS.charAt(sum % 11) != id.charAt(17)) {
                return "身份证号码校验位错误";
            }
        }
        return "YES";
    }
}
