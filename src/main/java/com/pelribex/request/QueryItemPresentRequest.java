/*
 * Serializes a minimal request with command "QueryItemPresent", the device code, and the point
 * code given to the constructor; no device id is sent. The XML is produced into a StringWriter,
 * and any serializer exception is rethrown unchecked.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Description:查询赠送项目
 */

public class QueryItemPresentRequest extends BaseRequest {
    private String pointCode;

    public QueryItemPresentRequest(String pointCode) {
        super();
        this.pointCode = pointCode;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "QueryItemPresent");
            serializer.attribute("", "DevCode", dataManager.getDevCode());

            serializer.startTag("", "PointCode");
            serializer.text(pointCode);
            serializer.endTag("", "PointCode");


            // The root closes right after PointCode, so no other child elements are written.
            serializer.endTag("", "Request");

            serializer.endDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }
}
