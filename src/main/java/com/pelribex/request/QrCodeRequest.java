/*
 * Builds the GetQRCode request XML from a SettlementInfo. It writes the table code, three
 * bill-level values and an ItemList with one Item element per settle item. Only the first entry of
 * getBills is read, so any other bills are not sent.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 根据当前账单信息生成二维码请求
 */
public class QrCodeRequest extends BaseRequest {

	private SettlementInfo orderInfo;

	public QrCodeRequest(SettlementInfo orderInfo){
		this.orderInfo = orderInfo;
	}


	@Override
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
	try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Request");
			xmlSerializer.attribute("", "CMD", "GetQRCode");
			xmlSerializer.attribute("", "DevCode", dataManager.getDevCode());
			xmlSerializer.attribute("", "DevID", dataManager.getDevId());
			xmlSerializer.startTag("", "PointCode");
			xmlSerializer.text(orderInfo.getPointCode());
			xmlSerializer.endTag("", "PointCode");

			//账单参数
			xmlSerializer.startTag("", "PayWayID");
			// PayWayID is filled from getSubTotal, Pay from getSettleRemark and BarCode from
			// getSettleText. A change on either side must keep this mapping matched.
			xmlSerializer.text(orderInfo.getSubTotal());
			xmlSerializer.endTag("", "PayWayID");
			xmlSerializer.startTag("", "Pay");
			xmlSerializer.text(orderInfo.getSettleRemark());
			xmlSerializer.endTag("", "Pay");
			xmlSerializer.startTag("", "BarCode");
			xmlSerializer.text(orderInfo.getSettleText());
			xmlSerializer.endTag("", "BarCode");
			xmlSerializer.startTag("", "ItemList");
			// An empty bill list makes get(0) throw, and the catch below wraps that exception in
			// RuntimeException. A bill with no items gives an empty ItemList element.
			for (int i = 0;i<orderInfo.getBills().get(0).items.size();i++){
				SettlementInfo.SettleItem settleItem = orderInfo.getBills().get(0).items.get(i);
				// Each settle item becomes one Item element with thirteen attributes copied from
				// its fields as text.
				xmlSerializer.startTag("", "Item");
				xmlSerializer.attribute("", "GUID", settleItem.guid);
				xmlSerializer.attribute("", "ItemID", settleItem.itemId);
				xmlSerializer.attribute("", "ItemCode", settleItem.itemCode);
				xmlSerializer.attribute("", "ItemName", settleItem.itemName);
				xmlSerializer.attribute("", "Pr3", settleItem.pr3);
				xmlSerializer.attribute("", "Pr4", settleItem.pr4);
				xmlSerializer.attribute("", "OriCMakeFee",settleItem.oriCMakeFee);
				xmlSerializer.attribute("", "CMakeFee", settleItem.cMakeFee);
				xmlSerializer.attribute("", "Qty", settleItem.qty);
				xmlSerializer.attribute("", "DiscScale", settleItem.discScale);
				xmlSerializer.attribute("", "ProfMode", settleItem.profMode);
				xmlSerializer.attribute("", "SMItemFlg",settleItem.smItemFlg);
				xmlSerializer.attribute("", "SubTotal", settleItem.subTotal);
				xmlSerializer.endTag("", "Item");
			}
			xmlSerializer.endTag("", "ItemList");

			xmlSerializer.endTag("", "Request");
			xmlSerializer.endDocument();
			return stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
}
