/*
 * Builds the XML body of the CXHY command. The body is a Request root with a CMD attribute and a
 * DevCode attribute read from the inherited dataManager, and it wraps one CustomerFilter element
 * holding the filter passed to the constructor. toXml writes through Android's XmlSerializer into
 * a StringWriter and returns the result as a string.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 查询会员信息（CXHY 命令）
 */
public class CustomerQueryRequest extends BaseRequest {
    private String customerFilter;

    /**
     * @param filter 筛选条件
     */
    public CustomerQueryRequest(String filter) {
        this.customerFilter = filter;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // The second argument makes the XML declaration include standalone='yes'.
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "CXHY");
            serializer.attribute("", "DevCode", dataManager.getDevCode());

            serializer.startTag("", "CustomerFilter");
            // The serializer escapes markup characters in the text, so a filter containing < or &
            // comes out as entities rather than breaking the document.
            serializer.text(customerFilter);
            serializer.endTag("", "CustomerFilter");

            serializer.endTag("", "Request");
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            // The serializer's checked exceptions are turned into an unchecked RuntimeException
            // that keeps the original as its cause, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
