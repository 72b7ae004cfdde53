/*
 * Serializes an "UnLockPoint" command request that takes no constructor arguments. The device id,
 * device code and point code are all read from the inherited dataManager when toXml runs. The XML
 * is built in memory, and serializer exceptions are rethrown unchecked.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Description:解锁
 */

public class UnlockPointRequest extends BaseRequest {

    public UnlockPointRequest() {
        super();
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "UnLockPoint");
            serializer.attribute("", "DevID", dataManager.getDevId());
            serializer.attribute("", "DevCode", dataManager.getDevCode());

            serializer.startTag("", "PointCode");
            // The point code comes from dataManager.getTableCode() at call time, so a reused
            // instance sends whatever table code is current then.
            serializer.text(dataManager.getTableCode());
            serializer.endTag("", "PointCode");

            serializer.endTag("", "Request");

            serializer.endDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }


}
