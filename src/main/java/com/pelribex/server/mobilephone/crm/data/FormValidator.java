/*
 * Validates mobile, card number and money fields; each method returns null on success and
 * otherwise a localized error message, so callers test for null.
 */
package com.pelribex.server.mobilephone.crm.data;

import android.content.Context;
import android.text.TextUtils;

import com.pelribex.R;

public class FormValidator {

    public static String validateMobile(Context context, String s){
        // Only the length of 11 and a leading "1" are checked.
        if(!TextUtils.isEmpty(s) && s.length() == 11 && s.startsWith("1")){
            return null;
        } else {
            return context.getString(R.string.crm_error_mobile);
        }
    }

    public static String validateCardNo(Context context, String s){
        if(!TextUtils.isEmpty(s)){
            return null;
        } else {
            return context.getString(R.string.crm_error_cardno);
        }
    }

    /**
     * 输入的金额
     */
    public static String validateMoney(Context context, String s){
        String result = null;
        if(TextUtils.isEmpty(s) || s.endsWith(".")){
            result = context.getString(R.string.crm_error_money);
        } else {
            if (s.contains(".")) {
                // Only the integer part is checked for a leading zero: "0.5" passes, while "012.5"
                // and "00" fail.
                s = s.split("\\.")[0];
            }
            if(s.length() > 1 && s.startsWith("0")){
                result = context.getString(R.string.crm_error_money);
            }
        }
        return result;
    }

    public static String validateWithChecker(String s){
        String result = ResultChecker.check(s);
        // A checker result of "YES" means valid and yields null; any other result is returned as
        // the message.
        if(!"YES".equals(result)){
            return result;
        }
        return null;
    }
}
