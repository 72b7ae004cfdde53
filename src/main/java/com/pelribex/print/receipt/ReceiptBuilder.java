/*
 * Turns the app's receipt data beans into ordered lists of PrintItemBean rows that a printer can
 * output. Each public build method reads one bean from top to bottom, adds text rows in print
 * order, and calls the PrintSpacer given at construction with the same list at fixed points for
 * gaps, dividers and blank lines. Column rows are built through ColumnFormatter. Every method
 * except buildCharge starts and returns a new local list; buildCharge keeps its list in the
 * printItems field instead.
 */
package com.pelribex.print.receipt;

import android.text.TextUtils;
import android.util.Log;

import com.pelribex.bean.Detail;
import com.pelribex.bean.DetailItem;
import com.pelribex.bean.Page;
import com.pelribex.print.base.bean.PrintItemBean;
import com.pelribex.print.bean.CancelPrintBean;
import com.pelribex.print.bean.CrmInfo;
import com.pelribex.print.bean.GuestBillPrintBean;
import com.pelribex.print.bean.OrderListPrintBean;
import com.pelribex.print.bean.PayBillPrintBean;
import com.pelribex.print.bean.PayWayPrintInfo;
import com.pelribex.print.bean.PrintDishInfo;
import com.pelribex.print.bean.TicketInfo;
import com.pelribex.print.layout.PrintSpacer;
import com.pelribex.request.SettlementInfo;
import com.pelribex.server.mobilephone.audit.CheckBill;
import com.pelribex.server.mobilephone.crm.bean.ChargePayBean;
import com.pelribex.server.mobilephone.crm.bean.ChargePrintBean;
import com.pelribex.server.mobilephone.crm.bean.ConsumePrintBean;
import com.pelribex.server.mobilephone.crm.bean.SalePrintBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountPrintBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountResponseBean;
import com.pelribex.server.mobilephone.crm.data.FeatureFlags;
import com.pelribex.utils.AmountUtils;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.MoneyFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Abstract, with a protected constructor, so a subclass must supply the PrintSpacer that every
 * build method uses for spacing and dividers.
 */
public abstract class ReceiptBuilder {
    /**
     * Shared by every build method and never null-checked here, so a subclass must pass a non-null
     * spacer or the first addSmallGap call throws.
     */
    protected PrintSpacer printer;
    /**
     * Written only by buildCharge, so after each call it holds the most recent charge receipt,
     * which is the same list object that call returned.
     */
    private ArrayList<PrintItemBean> printItems;

    protected ReceiptBuilder(PrintSpacer printer) {
        this.printer = printer;
    }

    /**
     * 生成收银小票
     */
    public ArrayList<PrintItemBean> buildPayBill(PayBillPrintBean paybill) {
        ArrayList<PrintItemBean> items = new ArrayList<>();

        // Every receipt opens with a small gap and closes with a large gap, except buildPage,
        // which ends with seven blank lines.
        printer.addSmallGap(items);

        // title
        items.add(new PrintItemBean(paybill.getHead(), true, true));

        // topInfo
        int topInfoSize = paybill.getTopInfo().size();
        for (int i = 0; i < topInfoSize; i++) {
            items.add(new PrintItemBean(paybill.getTopInfo().get(i)));
        }

        // Prints the print-count line; a print time of 2 gives "第2次打印".
        items.add(new PrintItemBean("第" + paybill.getPrintTime() + "次打印"));
        printer.addDivider(items);
        items.add(new PrintItemBean("品项    数量    单价    小计    "));
        printer.addDivider(items);

        // Item infos
        int itemSize = paybill.getItems().size();
        for (int i = 0; i < itemSize; i++) {
            PrintDishInfo itemInfo = paybill.getItems().get(i);
            // Adds the unit in parentheses only when it is non-empty; for example name "Rice" with
            // unit "bowl" becomes "Rice(bowl)", and with an empty or null unit it stays "Rice".
            String name = TextUtils.isEmpty(itemInfo.getUnitName()) ? itemInfo.getName()
                    : itemInfo.getName() + "(" + itemInfo.getUnitName() + ")";
            items.add(new PrintItemBean(name));

            // Each dish takes two rows, the name alone and then quantity, price and total laid out
            // by ColumnFormatter under the header above.
            items.add(new PrintItemBean(ColumnFormatter.formatThreeColumns(itemInfo.getQty(), itemInfo.getPrice(),
                    itemInfo.getTotal())));
        }

        int discontSize = paybill.getDisContInfo().size();
        // The discount section, with its dividers and heading, appears only when there is at least
        // one discount line, so a bill with no discounts has no empty block.
        if (discontSize > 0) {
            printer.addDivider(items);
            items.add(new PrintItemBean("优惠信息", true));
            printer.addDivider(items);
            for (int i = 0; i < discontSize; i++) {
                items.add(new PrintItemBean(paybill.getDisContInfo().get(i)));
            }
        }

        /*
        添加支付列表
         */
        printer.addDivider(items);
        items.add(new PrintItemBean("结算方式                    金额"));
        printer.addDivider(items);
        int paySize = paybill.getPayWayInfos().size();
        for (int i = 0; i < paySize; i++) {
            PayWayPrintInfo payWayPrintInfo = paybill.getPayWayInfos().get(i);
            // One row per payment method, with the name and amount placed in two columns by
            // formatNameValue.
            items.add(new PrintItemBean(ColumnFormatter.formatNameValue(payWayPrintInfo.getName(),
                    payWayPrintInfo.getMoney())));
        }

        // bottom information
        printer.addDivider(items);
        // The totals block always prints all six rows, even when an amount such as change or
        // rounding is zero; the values are passed through unformatted.
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("合计", paybill.getAllMoney())));
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("总优惠", paybill.getDiscont())));
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("应收", paybill.getAR())));
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("实收", paybill.getAA())));
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("找零", paybill.getGiveChange())));
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("抹零", paybill.getAutoRnd())));
        // The star line closes the main receipt before the optional CRM block.
        items.add(new PrintItemBean("********************************"));

        // The CRM block is printed if either the CRM info list or the ticket list is non-empty;
        // inside it, each of the two sub-sections is shown only when its own list has entries.
        if (paybill.getTickets().size() > 0 || paybill.getCrmInfo().size() > 0) {
            printer.addSmallGap(items);
            items.add(new PrintItemBean("CRM结算信息", true, true));

            int crmSize = paybill.getCrmInfo().size();
            if (crmSize > 0) {
                printer.addDivider(items);
                for (int i = 0; i < crmSize; i++) {
                    CrmInfo crmInfo = paybill.getCrmInfo().get(i);
                    // Each CRM row is "name：value" with a full-width colon; a null name or value
                    // would throw here, because concat is called on it or with it.
                    items.add(new PrintItemBean(crmInfo.getName().concat("：")
                            .concat(crmInfo.getValue())));
                }
            }

            int ticketSize = paybill.getTickets().size();
            if (ticketSize > 0) {
                printer.addDivider(items);
                items.add(new PrintItemBean("三个月到期券"));
                printer.addDivider(items);
                items.add(new PrintItemBean("名称              张数  到期时间"));
                printer.addDivider(items);
                for (int i = 0; i < ticketSize; i++) {
                    TicketInfo ticket = paybill.getTickets().get(i);
                    // Ticket rows use the wide three-column layout to match the name, count and
                    // expiry header.
                    items.add(new PrintItemBean(ColumnFormatter.formatThreeColumnsWide(ticket.getName(),
                            ticket.getQty(), ticket.getEndTime())));
                }
                printer.addDivider(items);
            }

            items.add(new PrintItemBean("********************************"));
        }

        printer.addLargeGap(items);
        return items;
    }

    /**
     * 生成客单打印小票
     */
    public ArrayList<PrintItemBean> buildGuestBill(GuestBillPrintBean guestBill) {
        // Follows the same header-then-items pattern as buildPayBill, but the item row adds a
        // fourth remarks column and the footer is taken directly from the bean's bottom-info
        // lines.
        ArrayList<PrintItemBean> items = new ArrayList<>();

        printer.addSmallGap(items);

        // title
        items.add(new PrintItemBean(guestBill.getHead(), true, true));

        // top information
        int topInfoSize = guestBill.getTopInfo().size();
        for (int i = 0; i < topInfoSize; i++) {
            items.add(new PrintItemBean(guestBill.getTopInfo().get(i)));
        }
        printer.addDivider(items);
        items.add(new PrintItemBean("品项    数量  单价  小计    注"));
        printer.addDivider(items);

        // goods information
        int itemSize = guestBill.getItems().size();
        for (int i = 0; i < itemSize; i++) {
            PrintDishInfo printDishInfo = guestBill.getItems().get(i);
            // Uses the same unit-suffix rule as the cashier receipt, so "Tea" with unit "cup"
            // prints as "Tea(cup)".
            String name = TextUtils.isEmpty(printDishInfo.getUnitName()) ? printDishInfo.getName()
                    : printDishInfo.getName() + "(" + printDishInfo.getUnitName() + ")";
            items.add(new PrintItemBean(name));
            items.add(new PrintItemBean(ColumnFormatter.formatFourColumns(printDishInfo.getQty(),
                    printDishInfo.getPrice(), printDishInfo.getTotal(),
                    printDishInfo.getRerarks())));
        }

        // bottom information
        printer.addDivider(items);

        // The bottom-info lines are printed as given and in list order, with no column layout.
        int bottomInfoSize = guestBill.getBottomInfo().size();
        for (int i = 0; i < bottomInfoSize; i++) {
            items.add(new PrintItemBean(guestBill.getBottomInfo().get(i)));
        }

        printer.addLargeGap(items);
        return items;
    }

    /**
     * 生成备餐单打印小票
     */
    public ArrayList<PrintItemBean> buildOrderList(OrderListPrintBean orderList) {
        // A kitchen prep list, so quantity goes on the same row as the name and the table name is
        // printed as a second heading.
        ArrayList<PrintItemBean> items = new ArrayList<>();

        printer.addSmallGap(items);

        // title
        items.add(new PrintItemBean(orderList.getHead(), true, true));

        // sub title
        items.add(new PrintItemBean(orderList.getTableName(), true, true));

        int topInfoSize = orderList.getTopInfo().size();
        for (int i = 0; i < topInfoSize; i++) {
            items.add(new PrintItemBean(orderList.getTopInfo().get(i)));
        }
        printer.addDivider(items);
        items.add(new PrintItemBean("品项                        数量"));
        printer.addDivider(items);

        int itemSize = orderList.getItems().size();
        for (int i = 0; i < itemSize; i++) {
            PrintDishInfo printDishInfo = orderList.getItems().get(i);
            String name = TextUtils.isEmpty(printDishInfo.getUnitName()) ? printDishInfo.getName()
                    : printDishInfo.getName() + "(" + printDishInfo.getUnitName() + ")";
            // Name and quantity share one wide two-column row, and no prices appear on this
            // receipt.
            items.add(new PrintItemBean(ColumnFormatter.formatNameValueWide(name, printDishInfo.getQty())));
            // add remark information
            if (!TextUtils.isEmpty(printDishInfo.getRerarks())) {
                // A non-empty remark gets its own row in the big font so the kitchen can read it,
                // unlike buildCancel, which prints remarks at the default size.
                PrintItemBean itemBean = new PrintItemBean(printDishInfo.getRerarks());
                itemBean.setSize(PrintItemBean.fontSize.big);
                items.add(itemBean);
            }
        }

        // bottom information
        printer.addDivider(items);
        int bottomInfoSize = orderList.getBottomInfo().size();
        for (int i = 0; i < bottomInfoSize; i++) {
            items.add(new PrintItemBean(orderList.getBottomInfo().get(i)));
        }

        printer.addLargeGap(items);
        return items;
    }

    /**
     * 结班小票包含充值信息
     */
    public ArrayList<PrintItemBean> buildAuditSheet(WorkCountResponseBean countBean, CheckBill checkedBill) {
        // Builds the shift audit slip from checkedBill, which must be non-null; countBean may be
        // null, in which case only the first section is printed.
        ArrayList<PrintItemBean> items = new ArrayList<>();

        printer.addSmallGap(items);

        // title
        items.add(new PrintItemBean("结班稽核单", true, true));

        // The slip number comes from the shop id, and the header shows begin time, end time and
        // remark as sign-in time, print time and waiter.
        items.add(new PrintItemBean("No." + checkedBill.getShopId()));
        printer.addDivider(items);
        items.add(new PrintItemBean("签到时间:" + checkedBill.getBeginTime()));
        items.add(new PrintItemBean("打印时间:" + checkedBill.getEndTime()));
        printer.addDivider(items);
        items.add(new PrintItemBean("服务员:" + checkedBill.getRemark()));
        printer.addDivider(items);
        // The payment block and its closing divider appear only when there is at least one payment
        // entry.
        if (checkedBill.getPayments().size() > 0) {
            for (CheckBill.PaymentEntry entry : checkedBill.getPayments()) {
                items.add(new PrintItemBean(ColumnFormatter.formatNameValue(entry.getName(), entry.getAmount())));
            }
            printer.addDivider(items);
        }
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("应收小计", checkedBill.getStatus())));
        printer.addDivider(items);
        // The large gap separates the audit section from the CRM section below it, so each section
        // can stand alone on the paper.
        printer.addLargeGap(items);

        // The CRM card-sale and recharge section repeats the same header rows as the audit
        // section, so both printed parts carry the slip number, times and waiter.
        if (countBean != null) {
            items.add(new PrintItemBean("CRM售卡充值", true, true));

            items.add(new PrintItemBean("No." + checkedBill.getShopId()));
            printer.addDivider(items);
            items.add(new PrintItemBean("签到时间:" + checkedBill.getBeginTime()));
            items.add(new PrintItemBean("打印时间:" + checkedBill.getEndTime()));
            printer.addDivider(items);
            items.add(new PrintItemBean("服务员:" + checkedBill.getRemark()));
            printer.addDivider(items);
            // countBean.getData() is used without a null check, so a non-null response must carry
            // data.
            WorkCountBean count = countBean.getData();
            items.add(new PrintItemBean(ColumnFormatter.formatNameValueWide("售卡张数", count.getSaleCardCount())));
            // Recharge lines by payment type appear only when the list is non-empty, and each is
            // framed by dividers.
            if (count.getChargePay().size() > 0) {
                printer.addDivider(items);
                for (ChargePayBean entry : count.getChargePay()) {
                    items.add(new PrintItemBean(ColumnFormatter.formatNameValue(entry.getName(), entry.getSumMoney())));
                }
                printer.addDivider(items);
            }
            items.add(new PrintItemBean(ColumnFormatter.formatNameValue("充值小计", count.getChargeMoney())));
            printer.addDivider(items);
            printer.addLargeGap(items);
        }

        return items;
    }

    /**
     * 创建预结小票
     */
    public ArrayList<PrintItemBean> buildPrepaidBill(SettlementInfo settlementInfo) {
        // Builds the pre-settlement bill from the first bill in settlementInfo, so getBills() must
        // hold at least one entry or get(0) throws; any later bills are not printed.
        AppLog.log("预结单样式");
        ArrayList<PrintItemBean> items = new ArrayList<>();

        printer.addSmallGap(items);

        items.add(new PrintItemBean("预结单", true, true));

        // The settlement number is printed as a second heading, styled like the title.
        items.add(new PrintItemBean(settlementInfo.getSettleNo(), true, true));

        printer.addBlankLine(items);

        items.add(new PrintItemBean("No." + settlementInfo.getBills().get(0).bsNo));//单号


        items.add(new PrintItemBean("收银员:" + settlementInfo.getOrderNo()));
        // The print time is the device's current time when the receipt is built, formatted as
        // yyyy-MM-dd HH:mm:ss in the default time zone.
        String str2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        items.add(new PrintItemBean("打印时间:" + str2));
        printer.addDivider(items);
        items.add(new PrintItemBean("品项    数量  单价  小计    注"));
        printer.addDivider(items);

        // goods information
        ArrayList<SettlementInfo.SettleItem> settleItems = settlementInfo.getBills().get(0).items;
        for (int i = 0; i < settleItems.size(); i++) {
            SettlementInfo.SettleItem itemInfo = settleItems.get(i);
            // Here the parenthesised suffix comes from the item's remark rather than a unit name;
            // for example item "Soup" with remark "no salt" prints "Soup(no salt)".
            String name = TextUtils.isEmpty(itemInfo.remark) ? itemInfo.itemName
                    : itemInfo.itemName + "(" + itemInfo.remark + ")";
            items.add(new PrintItemBean(name));

            // The fourth column holds the item's profMode value, shown under the "注" heading.
            items.add(new PrintItemBean(ColumnFormatter.formatFourColumns(itemInfo.qty, itemInfo.oriPrice,
                    itemInfo.subTotal, itemInfo.profMode)));
        }

        // 优惠信息单独显示
        ArrayList<SettlementInfo.DiscountInfo> discInfos = settlementInfo.getDiscInfos();
        // Only the discount plan names are listed, with no amounts; the section is skipped when
        // the list is empty.
        if (discInfos.size() > 0) {
            printer.addDivider(items);
            items.add(new PrintItemBean("优惠信息"));
            printer.addDivider(items);
            for (int i = 0; i < discInfos.size(); i++) {
                SettlementInfo.DiscountInfo printDiscInfo = discInfos.get(i);
                items.add(new PrintItemBean(printDiscInfo.getDiscPlanName()));
            }
        }

        // bottom information
        printer.addDivider(items);
        // 合计：
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("合计：", MoneyFormat.format2(settlementInfo.getBills().get(0).itemFee))));
        //  会员价：
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("会员价：", MoneyFormat.format2(settlementInfo.getBills().get(0).billRemark))));
        //  优惠总额：
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("优惠总额：", AmountUtils.subtract(settlementInfo.getBills().get(0).itemFee, settlementInfo.getSettleAR()))));
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue(">>抹零金额：", MoneyFormat.format2(settlementInfo.getAutoRound()))));
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue(">>定额优惠：", MoneyFormat.format2(settlementInfo.getFixDisc()))));
        //  应收金额：
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("应收金额：", MoneyFormat.format2(settlementInfo.getSettleAR()))));

        // calculateTotal is called here and again in the next row, so both rows use the same
        // member-card total only if it returns the same value both times.
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("会员卡消费：", MoneyFormat.format2(settlementInfo.calculateTotal()))));
        // The amount still to pay is the receivable minus the member-card total, formatted to two
        // decimals.
        items.add(new PrintItemBean(ColumnFormatter.formatNameValue("还需支付：", MoneyFormat.format2(AmountUtils.subtract(settlementInfo.getSettleAR(), settlementInfo.calculateTotal())))));

        printer.addDivider(items);
        printer.addLargeGap(items);
        return items;
    }

    /**
     * 取消单打印
     */
    public ArrayList<PrintItemBean> buildCancel(CancelPrintBean cancel) {
        // Has the same layout as buildOrderList, except that remarks print at the default font
        // size.
        ArrayList<PrintItemBean> items = new ArrayList<>();
        printer.addSmallGap(items);
        // title
        items.add(new PrintItemBean(cancel.getHead(), true, true));

        // sub title
        items.add(new PrintItemBean(cancel.getTableName(), true, true));

        int topInfoSize = cancel.getTopInfo().size();
        for (int i = 0; i < topInfoSize; i++) {
            items.add(new PrintItemBean(cancel.getTopInfo().get(i)));
        }
        printer.addDivider(items);
        items.add(new PrintItemBean("品项                        数量"));
        printer.addDivider(items);

        int itemSize = cancel.getItems().size();
        for (int i = 0; i < itemSize; i++) {
            PrintDishInfo printDishInfo = cancel.getItems().get(i);
            String name = TextUtils.isEmpty(printDishInfo.getUnitName()) ? printDishInfo.getName()
                    : printDishInfo.getName() + "(" + printDishInfo.getUnitName() + ")";
            items.add(new PrintItemBean(ColumnFormatter.formatNameValueWide(name, printDishInfo.getQty())));

            // A remark gets its own row only when it is non-empty, so dishes without remarks take
            // a single row.
            if (!TextUtils.isEmpty(printDishInfo.getRerarks())) {
                items.add(new PrintItemBean(printDishInfo.getRerarks()));
            }
        }

        // bottom information
        printer.addDivider(items);
        int bottomInfoSize = cancel.getBottomInfo().size();
        for (int i = 0; i < bottomInfoSize; i++) {
            items.add(new PrintItemBean(cancel.getBottomInfo().get(i)));
        }

        printer.addLargeGap(items);
        return items;
    }


    /**
     * 生成充值打印数据
     */
    public ArrayList<PrintItemBean> buildCharge(ChargePrintBean bean) {
        // Unlike the other builders, this stores the list in the printItems field before filling
        // it, so a second call replaces the list the field held before.
        printItems = new ArrayList<>();
        printer.addSmallGap(printItems);

        // title
        printItems.add(new PrintItemBean(bean.head, true, true));
        printer.addBlankLine(printItems);

        // Each row joins a label held in a public field of the bean with the matching getter
        // value, for example operator, serial number and date.
        printItems.add(new PrintItemBean(bean.start_operator + bean.getOperator()));
        printItems.add(new PrintItemBean(bean.start_seriano + bean.getSerialNo()));
        printItems.add(new PrintItemBean(bean.start_date + bean.getDate()));

        // separator
        printer.addDivider(printItems);

        printItems.add(new PrintItemBean(bean.title_cardno));
        // The card-number label and the card number are on separate rows, so a long number keeps a
        // line to itself.
        printItems.add(new PrintItemBean(bean.getCardNo()));
        printItems.add(new PrintItemBean(bean.start_owner + bean.getCustomName()));

        // The four money rows use the single-flag PrintItemBean constructor, unlike the plain
        // label rows above.
        printItems.add(new PrintItemBean(bean.start_chargemoney + bean.getChargeMoney(), true));
        printItems.add(new PrintItemBean(bean.start_chargetype + bean.getChargeType(), true));
        printItems.add(new PrintItemBean(bean.start_giftmoney + bean.getGiftMoney(), true));
        printItems.add(new PrintItemBean(bean.start_leftmoney + bean.getLeftMoney(), true));

        printer.addLargeGap(printItems);
        return printItems;
    }

    /**
     * 生成售卡信息
     */
    public ArrayList<PrintItemBean> buildSale(SalePrintBean bean) {
        // Builds the card-sale receipt; each label is on its own row, with its value on the row
        // below it.
        ArrayList<PrintItemBean> items = new ArrayList<>();

        printer.addSmallGap(items);
        // title
        items.add(new PrintItemBean(bean.head, true, true));
        printer.addBlankLine(items);

        items.add(new PrintItemBean(bean.start_operator + bean.getOperator()));
        items.add(new PrintItemBean(bean.start_date + bean.getDate()));

        printer.addDivider(items);

        items.add(new PrintItemBean(bean.title_cardno));
        items.add(new PrintItemBean(bean.getCardNo()));

        items.add(new PrintItemBean(bean.title_owner));
        items.add(new PrintItemBean(bean.getOwner()));

        items.add(new PrintItemBean(bean.title_mobile));
        items.add(new PrintItemBean(bean.getMobile()));

        printer.addLargeGap(items);
        return items;
    }

    /**
     * 生成消费日体等信息
     */
    public ArrayList<PrintItemBean> buildConsume(ConsumePrintBean bean) {
        // Builds the card-consume receipt, with optional sections controlled by a global feature
        // flag and by the bean's fast-consume state.
        ArrayList<PrintItemBean> items = new ArrayList<>();

        printer.addSmallGap(items);
        // title
        items.add(new PrintItemBean(bean.head, true, true));
        printer.addBlankLine(items);


        // Operator, serial number and date are printed as bare values without the label prefixes
        // used on the other CRM receipts.
        items.add(new PrintItemBean(bean.getOperator()));
        items.add(new PrintItemBean(bean.getSerialNo()));
        items.add(new PrintItemBean(bean.getDate()));

        printer.addDivider(items);

        // The merchant name and terminal number are left out whenever the FeatureFlags singleton
        // reports that merchant info is hidden.
        if (!FeatureFlags.getInstance().hidesMerchantInfo()) {
            items.add(new PrintItemBean(bean.title_mcname));
            items.add(new PrintItemBean(bean.getMcName()));
            items.add(new PrintItemBean(bean.start_terminal + bean.getTerminalNo()));
        }

        items.add(new PrintItemBean(bean.title_cardno));
        items.add(new PrintItemBean(bean.getCardNo()));
        items.add(new PrintItemBean(bean.start_money + bean.getConsume(), true));

        items.add(new PrintItemBean(bean.start_type + bean.getConsumeType(), true));

        // For a fast consume, the cost breakdown by balance, points and coupon is skipped, and
        // only the total and type above are printed.
        if (!bean.isFastConsume()) {
            items.add(new PrintItemBean(bean.start_remain_cost + bean.getRemainCost(), true));
            items.add(new PrintItemBean(bean.start_score_cost + bean.getScoreCost(), true));
            items.add(new PrintItemBean(bean.start_coupon_cost + bean.getCouponCost(), true));
        }

        printer.addDivider(items);

        items.add(new PrintItemBean(bean.start_leftmoney + bean.getLeftMoney()));
        // The remaining-points row is also skipped for a fast consume, while the remaining-balance
        // row always prints.
        if (!bean.isFastConsume())
            items.add(new PrintItemBean(bean.start_leftscore + bean.getLeftScore()));

        printer.addLargeGap(items);
        return items;
    }

    /**
     * 生成结班信息
     */
    public ArrayList<PrintItemBean> buildWorkCount(WorkCountPrintBean bean) {
        // Builds the CRM shift-count receipt from a WorkCountPrintBean; unlike the other builders,
        // the divider here is a text row taken from the bean.
        ArrayList<PrintItemBean> items = new ArrayList<>();

        printer.addSmallGap(items);
        // title
        items.add(new PrintItemBean(bean.head, true, true));
        printer.addBlankLine(items);

        items.add(new PrintItemBean(bean.start_operator + bean.getOperator()));
        items.add(new PrintItemBean(bean.start_begin + bean.getBeginTime()));
        items.add(new PrintItemBean(bean.start_end + bean.getPrintTime()));
        // This divider is the bean's own text, not printer.addDivider, so its look depends on the
        // bean rather than the spacer.
        items.add(new PrintItemBean(bean.divider));

        items.add(new PrintItemBean(bean.title_mcname));
        items.add(new PrintItemBean(bean.getMcName()));
        items.add(new PrintItemBean(bean.start_terminal + bean.getTerminalNo()));

        items.add(new PrintItemBean(bean.start_sale_count + bean.getSaleCount()));
        items.add(new PrintItemBean(bean.start_realcharge_count + bean.getRealChargeMoney()));
        items.add(new PrintItemBean(bean.start_charge_count + bean.getChargeMoney()));

        // The charge list is the only collection in this class checked for null; when it is null,
        // the per-type recharge lines are skipped.
        if (bean.getChargeList() != null) {
            for (int i = 0; i < bean.getChargeList().size(); i++) {
                WorkCountPrintBean.ChargeItemBean item = bean.getChargeList().get(i);
                // Each recharge type is indented under the totals; for example name "Cash" and
                // money "50" give "  >Cash:50".
                items.add(new PrintItemBean("  >" + item.getName() + ":" + item.getMoney()));
            }
        }

        // start_consume_count is printed alone as a heading for the three consume rows that
        // follow.
        items.add(new PrintItemBean(bean.start_consume_count));
        items.add(new PrintItemBean(bean.start_consume_save + bean.getSaveConsume()));
        items.add(new PrintItemBean(bean.start_consume_score + bean.getScoreConsume()));
        items.add(new PrintItemBean(bean.start_consume_coupon + bean.getCouponConsume()));

        printer.addLargeGap(items);

        return items;
    }

    /**
     * 生成前台换班单据
     */
    public ArrayList<PrintItemBean> buildPage(Page page) {
        // Logs the whole page with the tag "PrintUtils" before building, which needs
        // page.toString() to succeed.
        Log.d("PrintUtils", page.toString());
        ArrayList<PrintItemBean> items = new ArrayList<>();
        printer.addSmallGap(items);
        // title
        items.add(new PrintItemBean(page.getTitle(), true, true));

        // Each detail prints its title, a divider, and then one row per item, with no divider
        // between details.
        List<Detail> details = page.getDetails();

        printer.addDivider(items);
        for (Detail detail : details) {
            //mTitle
            items.add(new PrintItemBean(detail.getmTitle()));

            printer.addDivider(items);

            List<DetailItem> itemInfos = detail.getmItems();
            for (DetailItem itemInfo : itemInfos) {

                // an item may hold two parts separated by '^'
                String[] comNames = itemInfo.getItem().split(Pattern.quote("^"));
                // The "^" is quoted because split takes a regex, where a bare "^" is a start
                // anchor and would not split; "Cash" has no separator, gives one part and prints
                // as is.
                if (comNames.length == 1) {
                    //打印一个
                    items.add(new PrintItemBean(comNames[0]));
                } else {
                    // join the first two parts into one line
                    String subItem = comNames[0] + comNames[1];
                    // Two or more parts are joined without a space and any third part is dropped;
                    // for example "Cash^12.00" prints "Cash12.00" and "a^b^c" prints "ab". Because
                    // split drops trailing empty strings, "Cash^" gives one part.
                    items.add(new PrintItemBean(subItem));
                }

            }
        }
        // The shift-change slip ends with seven blank lines instead of the large gap used by the
        // other receipts.
        printer.addBlankLines(items, 7);
        return items;
    }
}
