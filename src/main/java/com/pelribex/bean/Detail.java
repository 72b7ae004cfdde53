/*
 * Gson reads a JSON object with the keys detailTitle and items into a title and a list of
 * DetailItem lines. Detail is the middle level of the tree Page, then Detail, then DetailItem.
 */
package com.pelribex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Detail {
    @Expose
    @SerializedName("items")
    private List<DetailItem> mItems;
    @Expose
    @SerializedName("detailTitle")
    private String mTitle;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public List<DetailItem> getmItems() {
        return mItems;
    }

    public void setmItems(List<DetailItem> mItems) {
        this.mItems = mItems;
    }

    @Override
    public String toString() {
        // Null fields print as null. The list prints through List.toString, which calls
        // DetailItem.toString on each element, so one call renders the whole block.
        return "Detail{mTitle='" + mTitle + "', mItems=" + mItems + "}";
    }
}
