/*
 * Gson reads a page from the JSON keys title, details and printCount into a title, a list of
 * Detail blocks and an int count. Page is the top of the tree Page, then Detail, then DetailItem.
 */
package com.pelribex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Page {
    @Expose
    @SerializedName("details")
    private List<Detail> mDetails;
    @Expose
    @SerializedName("printCount")
    private int mPrintCount;
    @Expose
    @SerializedName("title")
    private String mTitle;

    public String getTitle() {
        return mTitle;
    }

    public List<Detail> getDetails() {
        return mDetails;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setDetails(List<Detail> mDetails) {
        this.mDetails = mDetails;
    }

    @Override
    public String toString() {
        // printCount is not part of this string, so two pages that differ only in count log the
        // same.
        return "Page{mTitle='" + mTitle + "', mDetails=" + mDetails + "}";
    }

    public int getPrintCount() {
        return mPrintCount;
    }
}
