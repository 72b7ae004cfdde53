/*
 * Turns DOM elements from print XML into the beans used to print paid bills, guest bills, order
 * lists, cancellation slips and cashier audit records. Each method gathers repeated elements with
 * getElementsByTagName, which searches all descendants in document order, and copies their
 * attributes as plain strings without parsing numbers. A missing attribute reads as an empty
 * string. The static settings field is shared by every call and decides whether parsePayBill adds
 * member balance and ticket lines.
 */
package com.pelribex.print.receipt;

import android.text.TextUtils;

import com.pelribex.AppSettings;
import com.pelribex.TCSLApplication;
import com.pelribex.print.bean.CancelPrintBean;
import com.pelribex.print.bean.CrmInfo;
import com.pelribex.print.bean.GuestBillPrintBean;
import com.pelribex.print.bean.OrderListPrintBean;
import com.pelribex.print.bean.PayBillPrintBean;
import com.pelribex.print.bean.PayWayPrintInfo;
import com.pelribex.print.bean.PrintDishInfo;
import com.pelribex.print.bean.TicketInfo;
import com.pelribex.server.mobilephone.audit.CheckBill;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PrintBeanParser {
	/**
	 * Read once, when the class is first loaded, so the application instance must already exist
	 * before any parse method is called.
	 */
	private static AppSettings settings = TCSLApplication.getInstance().getSettings();

	/**
	 * printTime is stored as text, so 2 becomes "2". Every TopInfo line is kept here, starting at
	 * index 0, unlike the order-list and cancel parsers.
	 */
	public static PayBillPrintBean parsePayBill(Element element, int printTime) {
		PayBillPrintBean bean = new PayBillPrintBean();
		NodeList topList = element.getElementsByTagName("TopInfo");
		for (int i = 0; i < topList.getLength(); i++) {
			Element topEl = (Element) topList.item(i);
			String topInfo = topEl.getAttribute("Content");
			bean.getTopInfo().add(topInfo);
		}
		bean.setPrintTime(printTime + "");
		// The search covers all descendants, so Item elements nested anywhere under this element
		// are collected, not only direct children.
		NodeList itemList = element.getElementsByTagName("Item");
		for (int i = 0; i < itemList.getLength(); i++) {
			Element itemEl = (Element) itemList.item(i);
			PrintDishInfo dishInfo = new PrintDishInfo();
			dishInfo.setName(itemEl.getAttribute("ItemName"));
			dishInfo.setQty(itemEl.getAttribute("CQty"));
			dishInfo.setPrice(itemEl.getAttribute("Price"));
			dishInfo.setTotal(itemEl.getAttribute("Total"));
			dishInfo.setUnitName(itemEl.getAttribute("UnitName"));// 单位
			bean.getItems().add(dishInfo);
		}
		NodeList discountList = element.getElementsByTagName("DisInfo");
		if (discountList.getLength() > 0) {
			for (int i = 0; i < discountList.getLength(); i++) {
				Element discountEl = (Element) discountList.item(i);
				bean.getDisContInfo().add(discountEl.getAttribute("Content"));
			}
		}
		NodeList payWayList = element.getElementsByTagName("Pay");
		for (int i = 0; i < payWayList.getLength(); i++) {
			Element payWayEl = (Element) payWayList.item(i);
			PayWayPrintInfo payWayPrintInfo = new PayWayPrintInfo(payWayEl.getAttribute("Name"), payWayEl.getAttribute("Money"));
			bean.getPayWayInfos().add(payWayPrintInfo);
		}
		// Only the first BottomInfo is read, and it must exist: if it is missing, item(0) returns
		// null and the next line throws a NullPointerException.
		Element bottomEl = (Element) element.getElementsByTagName("BottomInfo").item(0);
		bean.setAllMoney(bottomEl.getAttribute("AllMoney"));
		bean.setDiscont(bottomEl.getAttribute("Discont"));
		bean.setAR(bottomEl.getAttribute("AR"));
		bean.setAA(bottomEl.getAttribute("AA"));
		bean.setGiveChange(bottomEl.getAttribute("GiveChange"));
		bean.setAutoRnd(bottomEl.getAttribute("AutoRnd"));
		
		//如果是会员打印,需要打印会员信息
		if (settings.isConsumePrint()) {
			NodeList storevalueList = element.getElementsByTagName("CRMBalance");
			for (int i = 0; i < storevalueList.getLength(); i++) {
				Element storevalueELe = (Element) storevalueList.item(i);
				CrmInfo crmInfo = new CrmInfo(storevalueELe.getAttribute("Name"), storevalueELe.getAttribute("Value"));
				bean.getCrmInfo().add(crmInfo);
			}

			NodeList ticketList = element.getElementsByTagName("CRMTicket");
			for (int i = 0; i < ticketList.getLength(); i++) {
				Element ticketELe = (Element) ticketList.item(i);
				// The expiry attribute dtEnd is passed through unformatted.
				TicketInfo ticketInfo = new TicketInfo(ticketELe.getAttribute("Name"),ticketELe.getAttribute("Qty"),ticketELe.getAttribute("dtEnd"));
				bean.getTickets().add(ticketInfo);
			}
		}
		return bean;
	}

	public static GuestBillPrintBean parseGuestBill(Element element) {
		GuestBillPrintBean bean = new GuestBillPrintBean();
		NodeList topList = element.getElementsByTagName("TopInfo");
		for (int i = 0; i < topList.getLength(); i++) {
			Element topEl = (Element) topList.item(i);
			String topInfo = topEl.getAttribute("Content");
			bean.getTopInfo().add(topInfo);
		}
		NodeList itemList = element.getElementsByTagName("Item");
		for (int i = 0; i < itemList.getLength(); i++) {
			Element itemEl = (Element) itemList.item(i);
			PrintDishInfo dishInfo = new PrintDishInfo();
			dishInfo.setName(itemEl.getAttribute("ItemName"));
			dishInfo.setQty(itemEl.getAttribute("CQty"));
			dishInfo.setPrice(itemEl.getAttribute("Price"));
			dishInfo.setTotal(itemEl.getAttribute("Total"));
			// On guest bills the remark shown for a dish is its proMode attribute.
			dishInfo.setRerarks(itemEl.getAttribute("proMode"));
			dishInfo.setUnitName(itemEl.getAttribute("UnitName"));//单位
			bean.getItems().add(dishInfo);
		}
		// Here BottomInfo is treated as repeated text lines, each read from Content, while
		// parsePayBill reads amount attributes from a single BottomInfo.
		NodeList bottomList = element.getElementsByTagName("BottomInfo");
		for (int i = 0; i < bottomList.getLength(); i++) {
			Element topEl = (Element) bottomList.item(i);
			String topInfo = topEl.getAttribute("Content");
			bean.getBottomInfo().add(topInfo);
		}
		return bean;
	}

	/**
	 * The header and table name come from the caller instead of the XML. The loop below starts at
	 * 1, so the first TopInfo element is skipped.
	 */
	public static OrderListPrintBean parseOrderList(Element element, String title, String tableInfo) {
		OrderListPrintBean bean = new OrderListPrintBean();
		bean.setHead(title);
		bean.setTableName(tableInfo);
		NodeList topList = element.getElementsByTagName("TopInfo");
		for (int i = 1; i < topList.getLength(); i++) {
			Element topEl = (Element) topList.item(i);
			String topInfo = topEl.getAttribute("Content");
			bean.getTopInfo().add(topInfo);
		}
		NodeList itemList = element.getElementsByTagName("Item");
		for (int i = 0; i < itemList.getLength(); i++) {
			Element itemEl = (Element) itemList.item(i);
			PrintDishInfo dishInfo = new PrintDishInfo();
			dishInfo.setName(itemEl.getAttribute("ItemName"));
			dishInfo.setQty(itemEl.getAttribute("CQty"));
			String Service = itemEl.getAttribute("ServWayID");
			String Method = itemEl.getAttribute("MakeMethText");
			String Tasted = itemEl.getAttribute("TastText");
			String Require = itemEl.getAttribute("RequText");
			// The four parts are joined with no separator. For example, empty ServWayID, "Fried"
			// and "Spicy" give "FriedSpicy". When all four are empty, the remark is set to "".
			if (!("").equals(Service + Method + Tasted + Require)) {
				dishInfo.setRerarks(Service + Method + Tasted + Require);
			} else {
				dishInfo.setRerarks("");
			}
			dishInfo.setUnitName(itemEl.getAttribute("UnitName"));//单位
			bean.getItems().add(dishInfo);
		}
		NodeList bottomList = element.getElementsByTagName("BottomInfo");
		for (int i = 0; i < bottomList.getLength(); i++) {
			Element topEl = (Element) bottomList.item(i);
			String topInfo = topEl.getAttribute("Content");
			bean.getBottomInfo().add(topInfo);
		}
		return bean;
	}
	
	/**
	 * The Postono, PostoBegindatetime and Mar elements must be present, or item(0) is null and
	 * getTextContent throws.
	 */
	public static CheckBill parseCashierAudit(Element element) {
		CheckBill checkBill = new CheckBill();
		checkBill.setShopId(element.getElementsByTagName("Postono").item(0).getTextContent());
		checkBill.setBeginTime(element.getElementsByTagName("PostoBegindatetime").item(0).getTextContent());
		String endTime;
		// A missing PostoEnddatetime makes item(0) null, and the resulting exception is caught.
		// The end time then becomes the device's current time as "yyyy-MM-dd HH:mm:ss". Any other
		// exception in this lookup is handled the same way.
		try {
			endTime = element.getElementsByTagName("PostoEnddatetime").item(0).getTextContent();
		} catch (Exception e) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			endTime = format.format(new Date());
		}
		checkBill.setEndTime(endTime);
		checkBill.setStatus(element.getElementsByTagName("Mar").item(0).getTextContent());
		//支付信息
		NodeList cashierList = element.getElementsByTagName("Cashier");
		for (int i = 0; i < cashierList.getLength(); i++) {
			Element cashier = (Element) cashierList.item(i);
			// The remark is overwritten for each Cashier, so it ends with the last cashier's name.
			// Payments from every cashier build up in one list.
			checkBill.setRemark(cashier.getAttribute("Name"));
			NodeList paywayList = cashier.getElementsByTagName("Payway");
			for (int j = 0; j < paywayList.getLength(); j++) {
				Element payway = (Element) paywayList.item(j);
				String paywayName = payway.getAttribute("Name");
				String paywayID = payway.getAttribute("ID");
				String paywayTypeId = payway.getAttribute("TypeID");
				// The amount is the Payway element's text body, not an attribute.
				String money = payway.getTextContent();
				CheckBill.PaymentEntry paymentInfo = new CheckBill.PaymentEntry(paywayName, money, paywayID, paywayTypeId);
				checkBill.getPayments().add(paymentInfo);
			}
		}
		return checkBill;
	}
	
	public static CancelPrintBean parseCancelBill(Element element, String tableInfo) {
		CancelPrintBean bean = new CancelPrintBean();
		bean.setTableName(tableInfo);
		NodeList topList = element.getElementsByTagName("TopInfo");
		for (int i = 1; i < topList.getLength(); i++) {
			Element topEl = (Element) topList.item(i);
			String topInfo = topEl.getAttribute("Content");
			bean.getTopInfo().add(topInfo);
		}
		NodeList itemList = element.getElementsByTagName("Item");
		for (int i = 0; i < itemList.getLength(); i++) {
			Element itemEl = (Element) itemList.item(i);
			PrintDishInfo dishInfo = new PrintDishInfo();
			dishInfo.setName(itemEl.getAttribute("ItemName"));
			// The quantity is negated by prefixing "-". CQty "2" gives "-2", and an empty CQty
			// gives just "-".
			dishInfo.setQty("-"+itemEl.getAttribute("CQty"));
			String cancelReason = itemEl.getAttribute("CancelReason");
			// TextUtils.isEmpty treats null and "" the same. A reason such as "Cold" is printed as
			// "<Cold>".
			if(!TextUtils.isEmpty(cancelReason)) {
				dishInfo.setRerarks("<"+cancelReason+">");
			} else {
				dishInfo.setRerarks("");
			}
			dishInfo.setUnitName(itemEl.getAttribute("UnitName"));
			bean.getItems().add(dishInfo);
		}
		NodeList bottomList = element.getElementsByTagName("BottomInfo");
		for (int i = 0; i < bottomList.getLength(); i++) {
			Element topEl = (Element) bottomList.item(i);
			String topInfo = topEl.getAttribute("Content");
			bean.getBottomInfo().add(topInfo);
		}
		return bean;
	}

}
