package com.pelribex.model;

import com.pelribex.utils.AmountUtils;

import java.util.ArrayList;

/**
 * The bill being settled on the pay-bill screen: its order (one detail with its dishes), the
 * discount given on it, the payments chosen and the member card used, as sent to the server.
 */
public class PayOrder {

	/** One payment: a pay way with its amount. */
	public static class PayWayItem {
		public String payWayId = "";
		public String payWayName = "";
		public String payWayTypeId = "";
		public String pay = "0";
		public String amount = "0";
		public String subPayWayId = "";
		public String subPayWayName = "";
		public String remark = "";
		public String noChangeAmount = "0";
		public int ticketCount;
	}

	/** A discount plan of the local database. */
	public static class DiscountPlan {
		public String planId;
		public String planName;
		public String planType;
		public String planTypeName;
		public String enabled;
	}

	/** A dish of the bill with its prices: base, original, member, preferential, plan and current. */
	public static class OrderItem {
		public String guid;
		public String itemId;
		public String classId;
		public String itemName;
		public String quantity;
		public String price;
		public String originalPrice;
		public String addPrice;
		public String vipPrice;
		public String vipPriceFlag;
		public String preferentialFlag;
		public String preferentialPrice;
		public String preferentialAddPrice;
		public String planPrice;
		public String planAddPrice;
		public String planRate = "1";
		public String currentPrice;
		public String currentAddPrice;
		public String currentRate = "1";
		public String mark = "";
		public String originalMark = "";
		public String amount;
	}

	/** A bill with its dishes and totals: original, charged and the discount between them. */
	public static class OrderDetail {
		public String billId = "";
		public String billNo = "";
		public String originalTotal = "0";
		public String total = "0";
		public String discountAmount = "0";
		public ArrayList<OrderItem> items = new ArrayList<OrderItem>();
	}

	private String orderTag = "";
	private String receivableAmount = "0";
	private String discountRate = "100";
	private String discountName = "";
	private String discountMoney = "0";
	private String preferentialMoney = "0";
	private String preferentialFlag = "0";
	private String payerCode = "";
	private String scanPayWayId = "";
	private String scanAmount = "0";
	private String vipStoredValueFlag = "0";
	private String vipPointsFlag = "0";
	private String cardNo = "";
	private String cardPwd = "";
	private ArrayList<PayWayItem> payWays = new ArrayList<PayWayItem>();
	private ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
	private ArrayList<DiscountPlan> discountPlans = new ArrayList<DiscountPlan>();
	private ArrayList<DiscountPlan> vipDiscounts = new ArrayList<DiscountPlan>();

	public PayOrder() {
		orderDetails.add(new OrderDetail());
	}

	/**
	 * The receivable is the charged total at the discount rate less the discount money, in cents
	 * and never below 0: 120 at rate 90 less 8 gives 100.
	 */
	public void recalculate() {
		String total = orderDetails.get(0).total;
		String due = AmountUtils.subtract(AmountUtils.divide(AmountUtils.multiply(total, discountRate), 100), discountMoney);
		receivableAmount = due.startsWith("-") ? "0" : due;
	}

	public String getOrderTag() {
		return orderTag;
	}

	public void setOrderTag(String orderTag) {
		this.orderTag = orderTag;
	}

	public String getReceivableAmount() {
		return receivableAmount;
	}

	public void setReceivableAmount(String receivableAmount) {
		this.receivableAmount = receivableAmount;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public void setDiscountName(String discountName) {
		this.discountName = discountName;
	}

	public void setDiscountMoney(String discountMoney) {
		this.discountMoney = discountMoney;
	}

	public void setPreferentialMoney(String preferentialMoney) {
		this.preferentialMoney = preferentialMoney;
	}

	public void setPreferentialFlag(String preferentialFlag) {
		this.preferentialFlag = preferentialFlag;
	}

	public void setPayerCode(String payerCode) {
		this.payerCode = payerCode;
	}

	public void setScanPayWayId(String scanPayWayId) {
		this.scanPayWayId = scanPayWayId;
	}

	public void setScanAmount(String scanAmount) {
		this.scanAmount = scanAmount;
	}

	public void setVipStoredValueFlag(String vipStoredValueFlag) {
		this.vipStoredValueFlag = vipStoredValueFlag;
	}

	public void setVipPointsFlag(String vipPointsFlag) {
		this.vipPointsFlag = vipPointsFlag;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardPwd() {
		return cardPwd;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public ArrayList<PayWayItem> getPayWays() {
		return payWays;
	}

	public ArrayList<OrderDetail> getOrderDetails() {
		return orderDetails;
	}

	public ArrayList<DiscountPlan> getDiscountPlans() {
		return discountPlans;
	}

	public ArrayList<DiscountPlan> getVipDiscounts() {
		return vipDiscounts;
	}
}
