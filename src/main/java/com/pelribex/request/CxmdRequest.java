/*
 * Builds the XML body for the CXMD command. The body is a Request root with CMD and DevCode
 * attributes, followed by three child elements, PointCode, AuthNO and OrderType, holding the
 * constructor's values in that order.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CxmdRequest extends BaseRequest {
    private String pointCode;
    private String authNo;
    private String orderType;

    public CxmdRequest(String pointCode, String authNo, String orderType) {
        this.pointCode = pointCode;
        this.authNo = authNo;
        this.orderType = orderType;
    }

    @Override
    public String toXml() {
        // Each call creates a new serializer and writer, so toXml can be called more than once,
        // and each call reads the device code again at that moment.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "CXMD");
            serializer.attribute("", "DevCode", dataManager.getDevCode());

            serializer.startTag("", "PointCode");
            serializer.text(pointCode);
            serializer.endTag("", "PointCode");

            // XML names are case-sensitive, so this element name must stay exactly AuthNO as
            // written.
            serializer.startTag("", "AuthNO");
            serializer.text(authNo);
            serializer.endTag("", "AuthNO");

            serializer.startTag("", "OrderType");
            serializer.text(orderType);
            serializer.endTag("", "OrderType");

            serializer.endTag("", "Request");
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            // Any failure during serialization, such as an IOException, is thrown again unchecked
            // with the original exception as its cause.
            throw new RuntimeException(e);
        }
    }
}
