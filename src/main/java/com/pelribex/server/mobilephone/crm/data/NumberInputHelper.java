/*
 * Sets an EditText to a decimal numeric keyboard and replaces its filters with one that allows two
 * decimal places.
 */
package com.pelribex.server.mobilephone.crm.data;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

public class NumberInputHelper {
    public static void applyDecimalInput(EditText editText){
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
    }
}
