package com.pelribex.model;

import android.util.Xml;

import com.pelribex.request.BaseRequest;
import com.pelribex.utils.AmountUtils;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Settles the pay-bill screen's order (CMD Settlement, as SettlementRequest does for the settle
 * screens): the dishes at their current prices, the order discount as a fixed discount, the member
 * card's stored value and points, and the other payments as pay ways. It names no rounding: the
 * shop's own applies.
 */
public class SubmitOrderRequest extends BaseRequest {

	/** The ids the screen gives the stored-value and the points payment of a member card. */
	private static final String STORED_VALUE_WAY = "-99999999";
	private static final String POINTS_WAY = "-99999998";

	private PayOrder payOrder;

	public SubmitOrderRequest(PayOrder payOrder) {
		this.payOrder = payOrder;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "Settlement");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.attribute("", "DevID", dataManager.getDevId());
			PayOrder.OrderDetail detail = payOrder.getOrderDetails().get(0);
			text(serializer, "PointCode", payOrder.getOrderTag());
			text(serializer, "FixDisc", AmountUtils.subtract(detail.total, payOrder.getReceivableAmount()));
			text(serializer, "CardNO", payOrder.getCardNo());
			text(serializer, "CardPwd", payOrder.getCardPwd());
			String stored = "0", points = "0";
			serializer.startTag("", "SettlePayWayList");
			for (PayOrder.PayWayItem way : payOrder.getPayWays()) {
				if (STORED_VALUE_WAY.equals(way.payWayId)) {
					stored = way.pay;
				} else if (POINTS_WAY.equals(way.payWayId)) {
					points = way.pay;
				} else {
					serializer.startTag("", "SettlePayWay");
					serializer.attribute("", "PayWayID", way.payWayId);
					serializer.attribute("", "PayWayName", way.payWayName);
					serializer.attribute("", "PayWayTypeID", way.payWayTypeId);
					serializer.attribute("", "Pay", way.pay);
					serializer.attribute("", "RI6", way.remark == null ? "" : way.remark);
					serializer.endTag("", "SettlePayWay");
				}
			}
			serializer.endTag("", "SettlePayWayList");
			text(serializer, "CRMSettleAR", stored);
			text(serializer, "CRMmIntegral", points);
			serializer.startTag("", "BillList");
			serializer.startTag("", "Bill");
			serializer.attribute("", "BSID", detail.billId);
			serializer.startTag("", "ItemList");
			for (PayOrder.OrderItem item : detail.items) {
				serializer.startTag("", "Item");
				serializer.attribute("", "GUID", item.guid);
				serializer.attribute("", "Qty", item.quantity);
				serializer.attribute("", "Pr4", item.currentPrice);
				serializer.attribute("", "CMakeFee", item.currentAddPrice);
				serializer.endTag("", "Item");
			}
			serializer.endTag("", "ItemList");
			serializer.endTag("", "Bill");
			serializer.endTag("", "BillList");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void text(XmlSerializer serializer, String tag, String value) throws IOException {
		serializer.startTag("", tag);
		serializer.text(value);
		serializer.endTag("", tag);
	}
}
