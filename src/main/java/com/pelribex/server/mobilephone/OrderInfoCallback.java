/*
 * Fills the pay order's first detail with the table's bill from the server, replacing its dishes,
 * then rebuilds the bill list and the amounts shown. A server refusal shows its message in the
 * confirm dialog, while a network failure passes silently here.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.model.PayOrder;
import com.pelribex.net.SoapClient;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The table's bill (QuerySettItem) into the pay order: its dishes at their prices (Pr3 the original,
 * Pr4 the price charged, MembPr the member price, CMakeFee the making fee) and its totals.
 */
class OrderInfoCallback implements SoapClient.SoapResultListener {

	private final Mob_Pay_Bill activity;

	OrderInfoCallback(Mob_Pay_Bill activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Element resultElem) {
		Element bill = (Element) resultElem.getElementsByTagName("Bill").item(0);
		// Only the first detail is filled; the pay order must already hold one, or get(0) throws.
		PayOrder.OrderDetail detail = Mob_Pay_Bill.payOrder.getOrderDetails().get(0);
		detail.billId = bill.getAttribute("BSID");
		detail.billNo = bill.getAttribute("BSNo");
		detail.originalTotal = bill.getAttribute("ItemFee");
		detail.total = bill.getAttribute("SubTotal");
		detail.discountAmount = bill.getAttribute("Discont");
		// Clearing first lets a repeated answer replace the dishes instead of adding duplicates.
		detail.items.clear();
		NodeList items = bill.getElementsByTagName("Item");
		for (int i = 0; i < items.getLength(); i++) {
			Element element = (Element) items.item(i);
			PayOrder.OrderItem item = new PayOrder.OrderItem();
			item.guid = element.getAttribute("GUID");
			item.itemId = element.getAttribute("ItemID");
			item.classId = element.getAttribute("ItemClassID");
			item.itemName = element.getAttribute("ItemName");
			item.quantity = element.getAttribute("Qty");
			item.originalPrice = element.getAttribute("Pr3");
			// The charged price seeds the price, plan price and current price alike, so all three
			// agree until something reprices the dish.
			item.price = item.planPrice = item.currentPrice = element.getAttribute("Pr4");
			item.addPrice = item.planAddPrice = item.currentAddPrice = element.getAttribute("CMakeFee");
			item.vipPrice = item.preferentialPrice = element.getAttribute("MembPr");
			item.preferentialAddPrice = item.addPrice;
			item.vipPriceFlag = element.getAttribute("MemFlg");
			item.preferentialFlag = element.getAttribute("CanDiscFlg");
			item.mark = item.originalMark = element.getAttribute("ProfMode");
			item.amount = element.getAttribute("SubTotal");
			detail.items.add(item);
		}
		activity.orderNo = detail.billId;
		// Totals are recalculated before the new adapter and the amounts are drawn, so the screen
		// shows figures from the fresh dishes.
		Mob_Pay_Bill.payOrder.recalculate();
		activity.adpPayBill = activity.new PayBillAdapter(activity);
		activity.lvItem.setAdapter(activity.adpPayBill);
		Mob_Pay_Bill.refreshAmounts(activity);
		activity.refreshSelectedPayments();
	}

	/** Without its bill the screen has nothing to settle: the message closes it. */
	@Override
	public void onError(boolean isNetError, Element responseElem, IOException ex) {
		// A network error shows nothing here; only a server answer carries a Msg to show.
		if (!isNetError) {
			Mob_Pay_Bill.showConfirm(activity, responseElem.getElementsByTagName("Msg").item(0).getTextContent());
		}
	}
}
