package com.pelribex.server.mobilephone.crm.data;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Limits input to digits and dots. At most decimalPlaces digits may follow the dot, and the value
 * may not exceed Integer.MAX_VALUE. Returning "" drops the typed text.
 */
public class DecimalInputFilter implements InputFilter {
	Pattern numberPattern = null;
	private int decimalPlaces = 2; // 默认小数点后2位
	
	public DecimalInputFilter() {
		numberPattern = Pattern.compile("([0-9]|\\.)*");
	}
	/**
	 * @param digits 可输入的小数点后的位数
	 */
 	public DecimalInputFilter(int digits) {
		this();
		decimalPlaces = digits;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String sourceText = source.toString();
        String destText = dest.toString();
        CharSequence inputed = null;

        ////验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
        	// An empty source means a deletion; returning "" lets it through.
        	return "";
        }
        Matcher matcher = numberPattern.matcher(source);
        ////验证非数字或者小数点的情况
        if (destText.contains(".")) {
        	if (!matcher.matches()) {
        		return "";
        	} else {
        		if (".".equals(sourceText)) {
        			return "";
        		} else {
					// This counts the digits that would follow the dot after the edit. Typing
					// "4" into "12.3" gives 2 and is allowed; typing into "12.34" after the dot gives 3 and is dropped.
					int index = destText.indexOf(".");
					if (dstart > index && destText.length() - index - 1 - (dend - dstart) + sourceText.length() > decimalPlaces) {
						return dest.subSequence(dstart, dend);
					}
				}
        	}
        } else {
        	if (!matcher.matches()) {
        		return "";
        	} else {
        		if (".".equals(sourceText) && TextUtils.isEmpty(destText)) {
        			return "";
        		}
        	}
        }

        // The value is parsed from the text as it would read after this edit.
        String newText = destText.substring(0, dstart) + sourceText + destText.substring(dend);
        Double result;
        try {
        	result = Double.parseDouble(newText);
        } catch (NumberFormatException e) {
        	return dest.subSequence(dstart, dend);
        }

        //判断超过 int最大值  2147483647
        if(result > Integer.MAX_VALUE){
        	return dest.subSequence(dstart, dend);
        }
		inputed = sourceText;
		return inputed;
	}
}
