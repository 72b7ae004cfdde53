/*
 * Holds one line of text and a bold flag, which Gson reads from the keys item and isbold.
 */
package com.pelribex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DetailItem {
    @Expose
    @SerializedName("isbold")
    private boolean mIsBold;
    @Expose
    @SerializedName("item")
    private String mItem;

    public boolean isBold() {
        return mIsBold;
    }

    public void setBold(boolean mIsBold) {
        this.mIsBold = mIsBold;
    }

    public String getItem() {
        return mItem;
    }

    public void setItem(String mItem) {
        this.mItem = mItem;
    }

    @Override
    public String toString() {
        return "DetailItem{mIsBold=" + mIsBold + ", mItem='" + mItem + "'}";
    }
}
