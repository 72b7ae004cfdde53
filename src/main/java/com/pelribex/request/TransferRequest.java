/*
 * Serializes a "BT" command request with the device code, the source point code and the
 * destination point code, both fixed at construction. Output is built in an in-memory
 * StringWriter, and any serializer exception is rethrown as RuntimeException.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class TransferRequest extends BaseRequest {
    private String pointCode;
    private String destPointCode;


    /**
     * The first argument is the source point code and the second the destination. Both are
     * Strings, so swapping them compiles but sends each under the other's element.
     */
    public TransferRequest(String pointCode, String destPointCode) {
        super();
        this.pointCode = pointCode;
        this.destPointCode = destPointCode;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "BT");
            // Only the device code is attached; no DevID attribute is written for this command.
            serializer.attribute("", "DevCode", dataManager.getDevCode());

            serializer.startTag("", "PointCode");
            serializer.text(pointCode);
            serializer.endTag("", "PointCode");


            serializer.startTag("", "DestPointCode");
            serializer.text(destPointCode);
            serializer.endTag("", "DestPointCode");

            serializer.endTag("", "Request");

            serializer.endDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }


}
