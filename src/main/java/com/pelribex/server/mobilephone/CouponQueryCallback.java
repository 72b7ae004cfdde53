package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.net.SoapClient;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A member query's answer on the card tab: several cards of one phone (RetType 1) are listed to
 * choose from; one card shows its balances and coupons and makes the bill a member's.
 */
class CouponQueryCallback implements SoapClient.SoapResultListener {

	private final Mob_Pay_Bill activity;

	CouponQueryCallback(Mob_Pay_Bill activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Element resultElem) {
		if ("1".equals(resultElem.getAttribute("RetType"))) {
			ArrayList<String> cards = new ArrayList<String>();
			NodeList list = resultElem.getElementsByTagName("Card");
			for (int i = 0; i < list.getLength(); i++) {
				cards.add(((Element) list.item(i)).getAttribute("CardNO"));
			}
			activity.lvCards.setAdapter(activity.new CardListAdapter(activity, cards));
			activity.llCardsList.setVisibility(View.VISIBLE);
			activity.llCardInfo.setVisibility(View.GONE);
			return;
		}
		// A card chosen from the list keeps the list (skipRefresh false).
		if (activity.skipRefresh) {
			activity.llCardsList.setVisibility(View.GONE);
		}
		Element card = (Element) resultElem.getElementsByTagName("Card").item(0);
		String cardNo = card.getAttribute("CardNO");
		activity.vipXml = XmlUtils.toXmlString(resultElem);
		activity.payerCode = cardNo;
		activity.isVipMember = true;
		Mob_Pay_Bill.payOrder.setCardNo(cardNo);
		activity.tvVipCardNo.setText(cardNo);
		activity.tvStoredValue.setText("储值：" + card.getAttribute("AvailableBalance"));
		activity.tvIntegralBalance.setText("积分：" + card.getAttribute("PointBalance"));
		ArrayList<HashMap<String, Object>> tickets = new ArrayList<HashMap<String, Object>>();
		NodeList list = card.getElementsByTagName("Ticket");
		for (int i = 0; i < list.getLength(); i++) {
			Element ticket = (Element) list.item(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("TicketName", ticket.getAttribute("Name"));
			map.put("Price", ticket.getAttribute("Money"));
			map.put("Qty", ticket.getAttribute("Count"));
			tickets.add(map);
		}
		activity.tvCouponInfo.setText("卡券：" + tickets.size() + "种");
		activity.lvCoupon.setAdapter(activity.new VipInfoAdapter(activity, tickets));
		activity.llCardInfo.setVisibility(View.VISIBLE);
		// A member pays the plan price on the dishes a plan covers.
		activity.recalcItemPrices();
	}

	@Override
	public void onError(boolean isNetError, Element responseElem, IOException ex) {
		if (!isNetError) {
			activity.messageHelper.show(responseElem.getElementsByTagName("Msg").item(0).getTextContent());
		}
	}
}
