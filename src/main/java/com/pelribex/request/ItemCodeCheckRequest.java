/*
 * Builds the XML body for a request with command "CC". The root element carries the command and
 * the device code from the inherited dataManager, followed by the point code and one Item element
 * per list entry. toXml writes into an in-memory StringWriter and returns its text. Any serializer
 * exception is rethrown as an unchecked RuntimeException, so callers need no checked handling.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class ItemCodeCheckRequest extends BaseRequest {
    private String pointCode;
    /**
     * This is a raw list, and each element is written through its toString(). It may hold Strings
     * or any object whose toString() yields the item code.
     */
    private ArrayList items;

    public ItemCodeCheckRequest(String pointCode, ArrayList items) {
        super();
        this.pointCode = pointCode;
        this.items = items;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "CC");
            serializer.attribute("", "DevCode", dataManager.getDevCode());

            serializer.startTag("", "PointCode");
            serializer.text(pointCode);
            serializer.endTag("", "PointCode");

            serializer.startTag("", "ItemList");
            // An empty list still produces an empty ItemList element. For example, codes "A1" and
            // "B2" yield Item Code="A1" then Item Code="B2", in list order.
            for (int i = 0; i < items.size(); i++) {
                serializer.startTag("", "Item");
                serializer.attribute("", "Code", items.get(i).toString());
                serializer.endTag("", "Item");
            }
            serializer.endTag("", "ItemList");
            serializer.endTag("", "Request");

            serializer.endDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }
}
