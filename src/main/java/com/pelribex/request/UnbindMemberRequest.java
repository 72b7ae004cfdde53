/*
 * Serializes a "UNMCBindBS" command request. It carries the device code and device id as root
 * attributes and the constructor's point code as its only child element. Any serializer exception
 * is rethrown as RuntimeException.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class UnbindMemberRequest extends BaseRequest {
    private String pointCode;

    public UnbindMemberRequest(String pointCode) {
        super();
        // The point code is fixed here; toXml otherwise reads only dataManager.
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
            serializer.attribute("", "CMD", "UNMCBindBS");
            serializer.attribute("", "DevCode", dataManager.getDevCode());
            serializer.attribute("", "DevID", dataManager.getDevId());

            serializer.startTag("", "PointCode");
            serializer.text(pointCode);
            serializer.endTag("", "PointCode");

            serializer.endTag("", "Request");

            serializer.endDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }

}
