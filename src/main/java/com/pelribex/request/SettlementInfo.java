/*
 * Holds the mutable state of one settlement, together with nested data types for each part. The
 * header values are Strings with numeric defaults such as "0", alongside the tickets, pay ways,
 * bills and discount entries. SettlementRequest reads this object through its getters and the
 * public fields of the nested types to build the settlement XML, so a field added here is only
 * sent once that builder writes it. The collection getters return the live collections, which
 * callers fill in place. reset() swaps in fresh ticket and pay-way collections and zeroes two CRM
 * amounts. calculateTotal() combines the CRM amounts with the ticket values and caps the result at
 * settleAR.
 */
package com.pelribex.request;

import com.pelribex.utils.AmountUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SettlementInfo {
    /**
     * Filled through getDiscInfos(). Each entry becomes one DiscInfo element, in list order, and
     * reset() leaves this list untouched.
     */
    private ArrayList<DiscountInfo> discInfos;
    @Deprecated
    private ArrayList<SettleItem> legacyItems;
    private String pointCode = "";
    private String settleNo = "";
    private String orderNo = "";
    /**
     * These numeric values are kept as Strings and written as element text verbatim. The string
     * form chosen here, for example "0" versus "0.0", is exactly what the request carries.
     */
    private String autoRound = "0";
    private String fixDisc = "0.0";
    private String discont = "0";
    private String settleAR = "0";
    private String cardMemberPri = "0";
    private String discountRound = "";
    private String member = "0";
    private String cardNo = "";
    private String cardPwd = "";
    private String crmSettleAR = "0";
    private String crmIntegral = "0";
    private String crmIntegralScore = "0";
    private String crmCoupMoney = "0";
    private String crmCoupUsedMoney = "0";
    private String crmCouponUsedJson = "[]";
    /**
     * subTotal has no initial value, so getSubTotal() returns null until it is set.
     */
    private String subTotal;
    /**
     * settleText starts as an empty string, but settleRemark starts as null.
     */
    private String settleText = "", settleRemark;
    /**
     * Keyed by a caller-chosen String. The key itself is not serialized, only the Ticket values,
     * and putting a second ticket under an existing key replaces the first one.
     */
    private HashMap<String, Ticket> tickets = new HashMap<String, Ticket>();
    /**
     * The order of this list is the order of the SettlePayWay elements in the request.
     */
    private ArrayList<PayWay> payWays = new ArrayList<PayWay>();
    private ArrayList<Bill> bills = new ArrayList<Bill>();

    {
        // Every instance starts with one Bill, because SettlementRequest reads
        // getBills().get(0).ppInfFlg. Bill is an inner class, so this call binds the new bill to
        // the current instance.
        bills.add(new Bill());
        discInfos = new ArrayList<DiscountInfo>();
        legacyItems = new ArrayList<SettleItem>();
    }


    public SettlementInfo() {
    }

    /**
     * Replaces tickets and payWays with new empty collections and sets crmSettleAR and crmIntegral
     * back to "0". All other header values, the bills and the discount entries keep their
     * contents. References obtained earlier from getTickets() or getPayWays() still point at the
     * old collections, so fetch them again after calling this.
     */
    public void reset() {
        tickets = null;
        payWays = null;
        tickets = new HashMap<String, Ticket>();
        payWays = new ArrayList<PayWay>();
        crmSettleAR = "0";
        crmIntegral = "0";
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCrmIntegralScore() {
        return crmIntegralScore;
    }

    public void setCrmIntegralScore(String crmIntegralScore) {
        this.crmIntegralScore = crmIntegralScore;
    }

    public String getCrmCoupMoney() {
        return crmCoupMoney;
    }

    public void setCrmCoupMoney(String crmCoupMoney) {
        this.crmCoupMoney = crmCoupMoney;
    }

    public String getCrmCoupUsedMoney() {
        return crmCoupUsedMoney;
    }

    public void setCrmCoupUsedMoney(String crmCoupUsedMoney) {
        this.crmCoupUsedMoney = crmCoupUsedMoney;
    }

    public void setCrmCouponUsedJson(String crmCouponUsedJson) {
        this.crmCouponUsedJson = crmCouponUsedJson;
    }

    public String getCrmCouponUsedJson() {
        return crmCouponUsedJson;
    }


    /**
     * Returns the live list; bills and items added through it are what SettlementRequest writes as
     * Bill elements.
     */
    public ArrayList<Bill> getBills() {
        return bills;
    }


    public String getPointCode() {
        return pointCode;
    }

    public void setPointCode(String pointCode) {
        this.pointCode = pointCode;
    }

    public String getAutoRound() {
        return autoRound;
    }

    public void setAutoRound(String autoRound) {
        this.autoRound = autoRound;
    }

    public String getFixDisc() {
        return fixDisc;
    }

    public void setFixDisc(String fixDisc) {
        this.fixDisc = fixDisc;
    }

    public String getDiscont() {
        return discont;
    }

    public void setDiscont(String discont) {
        this.discont = discont;
    }

    public String getSettleAR() {
        return settleAR;
    }

    public void setSettleAR(String settleAR) {
        this.settleAR = settleAR;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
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

    /**
     * The password string is written as-is as the CardPwd element text by SettlementRequest.
     */
    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    /**
     * Live map; callers add tickets through this reference, and calculateTotal and
     * SettlementRequest both iterate it.
     */
    public HashMap<String, Ticket> getTickets() {
        return tickets;
    }


    /**
     * Live list; SettlementRequest walks it by index.
     */
    public ArrayList<PayWay> getPayWays() {
        return payWays;
    }

    public String getCardMemberPri() {
        return cardMemberPri;
    }

    public void setCardMemberPri(String cardMemberPri) {
        this.cardMemberPri = cardMemberPri;
    }

    public String getDiscountRound() {
        return discountRound;
    }

    public void setDiscountRound(String discountRound) {
        this.discountRound = discountRound;
    }

    public String getCrmSettleAR() {
        return crmSettleAR;
    }

    public void setCrmSettleAR(String crmSettleAR) {
        this.crmSettleAR = crmSettleAR;
    }

    public String getCrmIntegral() {
        return crmIntegral;
    }

    public void setCrmIntegral(String crmIntegral) {
        this.crmIntegral = crmIntegral;
    }

    public String getSettleText() {
        return settleText;
    }

    public void setSettleText(String settleText) {
        this.settleText = settleText;
    }

    /**
     * Live list; entries added by the caller are serialized in insertion order.
     */
    public ArrayList<DiscountInfo> getDiscInfos() {
        return discInfos;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getSettleRemark() {
        return this.settleRemark;
    }

    public void setSettleRemark(String settleRemark) {
        this.settleRemark = settleRemark;
    }

    public String getSettleNo() {
        return settleNo;
    }

    public void setSettleNo(String settleNo) {
        this.settleNo = settleNo;
    }

    /**
     * Starts from crmSettleAR and crmIntegral combined through AmountUtils.add, then folds in one
     * value per ticket. The result is capped at settleAR. For example, an accumulated total of 35
     * with settleAR "30" returns 30, while with settleAR "40" it returns 35.
     */
    public Float calculateTotal() {
        Float total = AmountUtils.add(crmSettleAR, crmIntegral);

        for (String key : tickets.keySet()) {
            Ticket value = tickets.get(key);
            // a ticket without a face value counts with its used amount
            if (value.money != null && Float.parseFloat(value.money) != 0) {
                total = AmountUtils.add(total, value.money);
            } else {
                total = AmountUtils.add(total, value.useMoney);
            }
        }

        // settleAR is parsed on each call, and its default "0" caps any positive total to 0 until
        // the caller sets it.
        if (total > Float.valueOf(getSettleAR())) {
            total = Float.valueOf(getSettleAR());
        }
        return total;
    }


    /**
     * Plain holder for one ticket. SettlementRequest writes every field except count, and always
     * sends a Count of "1" in its place.
     */
    public static class Ticket {
        public String code = "";
        public String name = "";
        public String money = "0";
        public String dtBegin = "";
        public String dtEnd = "";
        public String count;
        public String type = "";
        public String id = "";
        /**
         * useMoney defaults to an empty string and is what calculateTotal uses when money is null
         * or zero.
         */
        public String useMoney = "";
    }

    /**
     * This is a non-static inner class, so outside code needs an existing SettlementInfo to create
     * one, as info.new Bill(). SettlementRequest writes bsid, bsNo, itemFee, discont and subTotal
     * as attributes and the items as an ItemList. It does not write billRemark, remark, discounts
     * or discountMap.
     */
    public class Bill {
        public String bsid;
        public String bsNo;
        public String itemFee;
        public String billRemark;
        public String discont;
        public String subTotal;
        /**
         * Defaults to "0"; only the first bill's value is sent, as the request's top-level
         * PPInfFlg element.
         */
        public String ppInfFlg = "0";
        public String remark = "";

        public ArrayList<SettleItem> items = new ArrayList<SettleItem>();
        public ArrayList<Discount> discounts = new ArrayList<Discount>();
        public HashMap<String, String> discountMap = new HashMap<String, String>();
    }

    /**
     * Describes one line item. toString lists every field except remark, while SettlementRequest
     * sends only fifteen of them. Fields such as bsid, planMembPr, oriPrice, discountPr and
     * itemClassId are left out of the request.
     */
    public static class SettleItem {
        @Override
        public String toString() {
            return "Item{" +
                    "GUID='" + guid + '\'' +
                    ", BSID='" + bsid + '\'' +
                    ", ItemID='" + itemId + '\'' +
                    ", ItemCode='" + itemCode + '\'' +
                    ", ItemName='" + itemName + '\'' +
                    ", Pr3='" + pr3 + '\'' +
                    ", Pr4='" + pr4 + '\'' +
                    ", PlanMembPr='" + planMembPr + '\'' +
                    ", PlanMembMakeFee='" + planMembMakeFee + '\'' +
                    ", OriPrice='" + oriPrice + '\'' +
                    ", DiscountPr='" + discountPr + '\'' +
                    ", DiscountMakeFee='" + discountMakeFee + '\'' +
                    ", OriCMakeFee='" + oriCMakeFee + '\'' +
                    ", CMakeFee='" + cMakeFee + '\'' +
                    ", Qty='" + qty + '\'' +
                    ", DiscScaleTemp='" + discScaleTemp + '\'' +
                    ", DiscScale='" + discScale + '\'' +
                    ", OriProfMode='" + oriProfMode + '\'' +
                    ", ProfMode='" + profMode + '\'' +
                    ", SMItemFlg='" + smItemFlg + '\'' +
                    ", SubTotal='" + subTotal + '\'' +
                    ", MembPr='" + membPr + '\'' +
                    ", MemFlg='" + memFlg + '\'' +
                    ", CanDiscFlg='" + canDiscFlg + '\'' +
                    ", ItemClassID='" + itemClassId + '\'' +
                    '}';
        }

        public String guid;
        public String bsid;
        public String itemId;
        public String itemCode;
        public String itemName;
        public String pr3;
        public String pr4;
        public String planMembPr;
        public String planMembMakeFee;
        public String oriPrice;
        public String discountPr;
        public String discountMakeFee;
        public String oriCMakeFee;
        public String cMakeFee;
        public String qty;
        public String discScaleTemp;
        public String discScale;
        public String oriProfMode;
        public String profMode;
        public String smItemFlg;
        public String subTotal;
        public String membPr;
        public String memFlg;
        public String canDiscFlg;
        public String itemClassId;
        public String remark;
    }

    public static class Discount {
        public String discountCode;
        public String discountName;
        public String discountValue;
        /**
         * This is a primitive float, unlike the String fields beside it, so it defaults to 0
         * rather than null.
         */
        public float discountScale;
    }

    /**
     * The accessors mirror the public fields, so both access styles reach the same state.
     * SettlementRequest reads the fields directly and sends neither payChange, count, sortIndex
     * nor amount.
     */
    public static class PayWay {
        public String getPayWayId() {
            return payWayId;
        }

        public void setPayWayId(String payWayId) {
            this.payWayId = payWayId;
        }

        public String getPayWayName() {
            return payWayName;
        }

        public void setPayWayName(String payWayName) {
            this.payWayName = payWayName;
        }

        public String getPayWayTypeId() {
            return payWayTypeId;
        }

        public void setPayWayTypeId(String payWayTypeId) {
            this.payWayTypeId = payWayTypeId;
        }

        public String getPay() {
            return pay;
        }

        public void setPay(String pay) {
            this.pay = pay;
        }

        public String getPayFc() {
            return payFc;
        }

        public void setPayFc(String payFc) {
            this.payFc = payFc;
        }

        public String getPayChange() {
            return payChange;
        }

        public void setPayChange(String payChange) {
            this.payChange = payChange;
        }

        /**
         * There is no matching setter; code that changes this value writes the public field
         * directly.
         */
        public String getNoGiveChange() {
            return noGiveChange;
        }

        public void setRi1(String ri1) {
            this.ri1 = ri1;
        }

        public String getRi1() {
            return ri1;
        }


        public void setRi2(String ri2) {
            this.ri2 = ri2;
        }

        public String getRi2() {
            return ri2;
        }

        public void setRi3(String ri3) {
            this.ri3 = ri3;
        }

        public String getRi3() {
            return ri3;
        }

        public void setRi4(String ri4) {
            this.ri4 = ri4;
        }

        public String getRi4() {
            return ri4;
        }
        public void setRi5(String ri5) {
            this.ri5 = ri5;
        }

        public String getRi5() {
            return ri5;
        }
        public void setRi6(String ri6) {
            this.ri6 = ri6;
        }

        public String getRi6() {
            return ri6;
        }
        public void setRi7(String ri7) {
            this.ri7 = ri7;
        }

        public String getRi7() {
            return ri7;
        }

        public int getCount() {
            return count;
        }

        public int getSortIndex() {
            return sortIndex;
        }

        /**
         * This field is package-private, unlike the payment fields, and clear() does not reset it.
         */
        int sortIndex;

        public void setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
        }

        /**
         * A boxed Float, so getAmount() returns null until setAmount is called.
         */
        Float amount;

        public Float getAmount() {
            return amount;
        }

        public void setAmount(Float amount) {
            this.amount = amount;
        }

        public String payWayId = "";
        public String payWayName = "";
        public String payWayTypeId = "";
        public String pay = "0";
        public String payFc = "0";
        public String payChange = "0";
        public String noGiveChange = "0";
        public String ri1 = "";
        public String ri2 = "";
        public String ri3 = "";
        public String ri4 = "";
        public String ri5 = "";
        public String ri6 = "";
        public String ri7 = "";
        public String ri8 = "";
        public String remark = "";
        public int count = 0;

        /**
         * Zeroes the amounts and count, empties remark, and blanks all eight RI values. payWayId,
         * payWayName, payWayTypeId, sortIndex and amount are kept, so the same object still
         * identifies its payment method afterwards.
         */
        public void clear() {
            pay = "0";
            payFc = "0";
            count = 0;
            noGiveChange = "0";
            payChange = "0";
            remark = "";
            ri1 = "";
            ri2 = "";
            ri3 = "";
            ri4 = "";
            ri5 = "";
            ri6 = "";
            ri7 = "";
            ri8 = "";
        }
    }

    /**
     * One discount authorisation entry. The defaults describe an entry with type "0", scale "1"
     * and a name meaning no discount authorisation.
     */
    public static class DiscountInfo {
        public String discType = "0";
        public String discTypeName = "无优惠授权";
        public String discPlanId = "";
        public String discPlanName = "";
        public String discScale = "1";
        public int sortOrder = 0;

        /**
         * Compares the five String fields with String.equals and ignores sortOrder, so two entries
         * that differ only in sortOrder count as equal, for example in ArrayList.contains. It
         * dereferences this object's fields, so they must be non-null. For a non-DiscountInfo
         * argument it falls back to identity comparison.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DiscountInfo) {
                DiscountInfo other = (DiscountInfo) obj;
                return discType.equals(other.discType) && discTypeName.equals(other.discTypeName) && discPlanId.equals(other.discPlanId) && discPlanName.equals(other.discPlanName) && discScale.equals(other.discScale);
            } else {
                return super.equals(obj);
            }
        }

        /**
         * sortOrder is not a parameter and stays 0.
         */
        public DiscountInfo(String discType, String discTypeName, String discPlanId, String discPlanName, String discScale) {
            super();
            this.discType = discType;
            this.discTypeName = discTypeName;
            this.discPlanId = discPlanId;
            this.discPlanName = discPlanName;
            this.discScale = discScale;
        }

        public DiscountInfo() {
        }

        public String getDiscType() {
            return discType;
        }


        public String getDiscPlanName() {
            return discPlanName;
        }


        public String getDiscScale() {
            return discScale;
        }
    }
}
