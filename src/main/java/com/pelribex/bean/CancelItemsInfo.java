/*
 * Groups the widgets of one cancel row (name and count labels, a select box, decrease and increase
 * buttons) with that row's code and quantity strings, all as public fields with no behavior.
 */
package com.pelribex.bean;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public final class CancelItemsInfo {
    public Button btnCountDec;
    public Button btnCountInc;
    public CheckBox chkSelect;
    public String sCSQty;
    public String sCancleCSQty;
    public String sCode;
    public String sMaxCSQty;
    public String sMaxCount;
    public TextView tvCancleCount;
    public TextView tvCount;
    public TextView tvName;
}
