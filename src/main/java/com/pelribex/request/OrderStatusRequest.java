/*
 * Serializes a "CXKW" command request that carries both the device code and the device id. It
 * sends the point code, a return-all flag, a last update time, two values read from dataManager,
 * and an order type. The four constructor values are fixed when the object is built, but CountDown
 * and LastSellOutOpTime are read from dataManager each time toXml runs. Two calls can therefore
 * produce different XML if those values change in between. Serializer exceptions become
 * RuntimeException.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class OrderStatusRequest extends BaseRequest {
    private String lastUpdateTime;
    private String pointCode;
    private String returnAllFlag;
    private String orderType;

    /**
     * The argument order differs from the field declaration order: pointCode, returnAllFlag,
     * lastUpdateTime, orderType. All four are Strings, so swapping two compiles but sends the
     * values under the wrong elements.
     */
    public OrderStatusRequest(String pointCode, String returnAllFlag, String lastUpdateTime, String orderType) {
        super();
        this.pointCode = pointCode;
        this.returnAllFlag = returnAllFlag;
        this.lastUpdateTime = lastUpdateTime;
        this.orderType = orderType;
    }

    @Override
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "CXKW");
            serializer.attribute("", "DevCode", dataManager.getDevCode());
            serializer.attribute("", "DevID", dataManager.getDevId());

            serializer.startTag("", "PointCode");
            serializer.text(pointCode);
            serializer.endTag("", "PointCode");

            // The element is named ReturnAllFlg while the field is returnAllFlag, so search for
            // the element spelling when matching this against the receiver.
            serializer.startTag("", "ReturnAllFlg");
            serializer.text(returnAllFlag);
            serializer.endTag("", "ReturnAllFlg");

            serializer.startTag("", "LastUpdateTime");
            serializer.text(lastUpdateTime);
            serializer.endTag("", "LastUpdateTime");

            // These two elements are filled from dataManager at serialization time rather than
            // from constructor arguments.
            serializer.startTag("", "CountDown");
            serializer.text(dataManager.getCountDown());
            serializer.endTag("", "CountDown");

            serializer.startTag("", "LastSellOutOpTime");
            serializer.text(dataManager.getLastSellOutOpTime());
            serializer.endTag("", "LastSellOutOpTime");

            serializer.startTag("", "OrderType");
            serializer.text(orderType);
            serializer.endTag("", "OrderType");

            serializer.endTag("", "Request");
            serializer.endDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }


}
