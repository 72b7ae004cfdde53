/*
 * Builds the bill sent to the member page from a settlement. The bill number and item fee come
 * from the settlement's first bill, the amount due from its receivable, and each line of that bill
 * becomes an Item.
 */
package com.pelribex.server.mobilephone.pay.beans;

import com.pelribex.request.SettlementInfo;

import java.util.ArrayList;
import java.util.List;

/** The bill sent to the CRM7 member page (setPrice): what is due and the lines it is made of. */
public class CrmItemBean {
    private String billNo;
    private String totalMoney;
    private String payMoney;
    private List<Item> items = new ArrayList<Item>();

    public CrmItemBean(SettlementInfo info) {
        // Only the first bill is read; a settlement with no bills makes get(0) throw.
        SettlementInfo.Bill bill = info.getBills().get(0);
        billNo = bill.bsNo;
        totalMoney = bill.itemFee;
        payMoney = info.getSettleAR();
        for (SettlementInfo.SettleItem line : bill.items) {
            Item item = new Item();
            item.itemCode = line.itemCode;
            item.itemName = line.itemName;
            item.qty = line.qty;
            // The unit price is taken from the line's pr4 field.
            item.price = line.pr4;
            item.subTotal = line.subTotal;
            items.add(item);
        }
    }

    static class Item {
        String itemCode;
        String itemName;
        String qty;
        String price;
        String subTotal;
    }
}
