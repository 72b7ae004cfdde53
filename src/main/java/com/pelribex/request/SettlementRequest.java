/*
 * Turns a SettlementInfo into the XML body of a "Settlement" command. The device code and device
 * id go on the root, followed by a fixed sequence of header elements read through the getters.
 * Four lists follow for tickets, discount entries, pay ways, and bills with their items. The
 * SettlementInfo is only read, never modified, so its contents at the moment toXml runs are what
 * gets sent. Unlike the sibling requests, only IOException is wrapped in a RuntimeException, and
 * unchecked serializer exceptions propagate unchanged.
 */
package com.pelribex.request;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Description:结算
 */

public class SettlementRequest extends BaseRequest {
    private SettlementInfo settlement;

    /**
     * Keeps the reference rather than a snapshot, so later changes to the SettlementInfo appear in
     * the next toXml output.
     */
    public SettlementRequest(SettlementInfo settlementInfo) {
        settlement = settlementInfo;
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

            serializer.startTag("", "PointCode");
            serializer.text(settlement.getPointCode());
            serializer.endTag("", "PointCode");

            // The flag comes from the first bill. SettlementInfo starts with one bill, but if a
            // caller empties the list, get(0) throws IndexOutOfBoundsException.
            serializer.startTag("", "PPInfFlg");
            serializer.text(settlement.getBills().get(0).ppInfFlg);
            serializer.endTag("", "PPInfFlg");

            serializer.startTag("", "AutoRnd");
            serializer.text(settlement.getAutoRound());
            serializer.endTag("", "AutoRnd");

            serializer.startTag("", "FixDisc");
            serializer.text(settlement.getFixDisc());
            serializer.endTag("", "FixDisc");

            serializer.startTag("", "Discont");
            serializer.text(settlement.getDiscont());
            serializer.endTag("", "Discont");

            serializer.startTag("", "SettleAR");
            serializer.text(settlement.getSettleAR());
            serializer.endTag("", "SettleAR");

            serializer.startTag("", "Member");
            serializer.text(settlement.getMember());
            serializer.endTag("", "Member");

            serializer.startTag("", "CardMemberPri");
            serializer.text(settlement.getCardMemberPri());
            serializer.endTag("", "CardMemberPri");

            serializer.startTag("", "CardNO");
            serializer.text(settlement.getCardNo());
            serializer.endTag("", "CardNO");

            serializer.startTag("", "CardPwd");
            serializer.text(settlement.getCardPwd());
            serializer.endTag("", "CardPwd");

            serializer.startTag("", "CRMSettleAR");
            serializer.text(settlement.getCrmSettleAR());
            serializer.endTag("", "CRMSettleAR");

            // Several element names here are spelled differently from the getters, for example
            // CRMmIntegral and CRMallCoupMoney. Keep the spelling when editing, since the receiver
            // matches on these names.
            serializer.startTag("", "CRMmIntegral");
            serializer.text(settlement.getCrmIntegral());
            serializer.endTag("", "CRMmIntegral");
            serializer.startTag("", "CRMmIntegralScore");
            serializer.text(settlement.getCrmIntegralScore());
            serializer.endTag("", "CRMmIntegralScore");
            serializer.startTag("", "CRMallCoupMoney");
            serializer.text(settlement.getCrmCoupMoney());
            serializer.endTag("", "CRMallCoupMoney");
            serializer.startTag("", "CRMallCoupUsedMoney");
            serializer.text(settlement.getCrmCoupUsedMoney());
            serializer.endTag("", "CRMallCoupUsedMoney");
            serializer.startTag("", "CRMCouponUsedJson");
            serializer.text(settlement.getCrmCouponUsedJson());
            serializer.endTag("", "CRMCouponUsedJson");

            serializer.startTag("", "TicketList");
            // HashMap iteration order is unspecified, so Ticket elements do not follow the order
            // in which tickets were added; each value is fetched again by its key.
            for (String key : settlement.getTickets().keySet()) {
                SettlementInfo.Ticket ticket = settlement.getTickets().get(key);
                serializer.startTag("", "Ticket");

                serializer.attribute("", "Code", ticket.code);
                serializer.attribute("", "Name", ticket.name);
                serializer.attribute("", "Money", ticket.money);
                // Count is sent as a constant "1", whatever the Ticket's own count field holds.
                serializer.attribute("", "Count", "1");
                serializer.attribute("", "dtbegin", ticket.dtBegin);
                serializer.attribute("", "dtend", ticket.dtEnd);
                serializer.attribute("", "UseMoney", ticket.useMoney);
                serializer.attribute("", "Type", ticket.type);
                serializer.attribute("", "ID", ticket.id);

                serializer.endTag("", "Ticket");
            }
            serializer.endTag("", "TicketList");


            serializer.startTag("", "DiscInfoList");
            // Entries are written in list order, and an empty list gives an empty DiscInfoList
            // element.
            for (int i = 0; i < settlement.getDiscInfos().size(); i++) {
                SettlementInfo.DiscountInfo discountInfo = settlement.getDiscInfos().get(i);
                serializer.startTag("", "DiscInfo");
                serializer.attribute("", "DiscType", discountInfo.discType);
                serializer.attribute("", "DiscTypeName", discountInfo.discTypeName);
                serializer.attribute("", "DiscPlanID", discountInfo.discPlanId);
                serializer.attribute("", "DiscPlanName", discountInfo.discPlanName);
                // The discount scale goes out under the attribute name mTalDiscScale rather than
                // DiscScale.
                serializer.attribute("", "mTalDiscScale", discountInfo.discScale);
                serializer.endTag("", "DiscInfo");
            }

            serializer.endTag("", "DiscInfoList");

            serializer.startTag("", "SettlePayWayList");
            for (int i = 0; i < settlement.getPayWays().size(); i++) {
                SettlementInfo.PayWay payWay = settlement.getPayWays().get(i);

                // The id is compared with equals, so a null payWayId would throw
                // NullPointerException here; PayWay defaults it to an empty string.
                String payWayId = payWay.payWayId;
                // these two pay way ids are never sent
                if (payWayId.equals("-99999999") || payWayId.equals("-99999998")) {
                    continue;
                }

                // The attribute order is fixed. payChange, count, sortIndex and amount are not
                // written for any pay way.
                serializer.startTag("", "SettlePayWay");

                serializer.attribute("", "PayWayID", payWayId);
                serializer.attribute("", "PayWayName", payWay.payWayName);
                serializer.attribute("", "PayWayTypeID", payWay.payWayTypeId);
                serializer.attribute("", "Pay", payWay.pay);
                serializer.attribute("", "PayFC", payWay.payFc);
                serializer.attribute("", "NoGiveChange", payWay.noGiveChange);
                serializer.attribute("", "RI1", payWay.ri1);
                serializer.attribute("", "RI2", payWay.ri2);
                serializer.attribute("", "RI3", payWay.ri3);
                serializer.attribute("", "RI4", payWay.ri4);
                serializer.attribute("", "RI5", payWay.ri5);
                serializer.attribute("", "RI6", payWay.ri6);
                serializer.attribute("", "RI7", payWay.ri7);
                serializer.attribute("", "RI8", payWay.ri8);
                serializer.attribute("", "Remark", payWay.remark);

                serializer.endTag("", "SettlePayWay");

            }
            serializer.endTag("", "SettlePayWayList");

            serializer.startTag("", "BillList");
            // Each bill becomes one Bill element with its own nested ItemList. The first bill
            // appears here too, in addition to supplying PPInfFlg above.
            for (int i = 0; i < settlement.getBills().size(); i++) {
                SettlementInfo.Bill bill = settlement.getBills().get(i);
                serializer.startTag("", "Bill");

                serializer.attribute("", "BSID", bill.bsid);
                serializer.attribute("", "BSNo", bill.bsNo);
                serializer.attribute("", "ItemFee", bill.itemFee);
                serializer.attribute("", "Discont", bill.discont);
                serializer.attribute("", "SubTotal", bill.subTotal);

                serializer.startTag("", "ItemList");

                for (int j = 0; j < bill.items.size(); j++) {
                    SettlementInfo.SettleItem item = bill.items.get(j);

                    serializer.startTag("", "Item");

                    // Only these fifteen SettleItem fields are sent; fields such as bsid, oriPrice
                    // and itemClassId stay on the client.
                    serializer.attribute("", "GUID", item.guid);
                    serializer.attribute("", "ItemID", item.itemId);
                    serializer.attribute("", "ItemCode", item.itemCode);
                    serializer.attribute("", "ItemName", item.itemName);
                    serializer.attribute("", "Pr3", item.pr3);
                    serializer.attribute("", "Pr4", item.pr4);
                    serializer.attribute("", "MembPr", item.membPr);
                    serializer.attribute("", "MemFlg", item.memFlg);
                    serializer.attribute("", "OriCMakeFee", item.oriCMakeFee);
                    serializer.attribute("", "CMakeFee", item.cMakeFee);
                    serializer.attribute("", "Qty", item.qty);
                    serializer.attribute("", "DiscScale", item.discScale);
                    serializer.attribute("", "ProfMode", item.profMode);
                    serializer.attribute("", "SMItemFlg", item.smItemFlg);
                    serializer.attribute("", "SubTotal", item.subTotal);

                    serializer.endTag("", "Item");
                }

                serializer.endTag("", "ItemList");
                serializer.endTag("", "Bill");
            }
            serializer.endTag("", "BillList");

            serializer.endTag("", "Request");

            serializer.endDocument();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }
}
