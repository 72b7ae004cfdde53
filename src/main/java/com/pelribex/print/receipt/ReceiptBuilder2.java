/*
 * Turns each kind of restaurant slip (pay bill, guest bill, order slip, shift audit, prepaid bill,
 * cancellation) into an ordered list of PrintItemBean lines. Every builder opens with two blank
 * items and closes with five, puts dash separators between sections and formats aligned rows
 * through PrintLayoutUtil. Lines are added in print order, so moving a call moves that line on the
 * slip. The builders keep no state between calls.
 */
package com.pelribex.print.receipt;

import android.text.TextUtils;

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
import com.pelribex.server.mobilephone.crm.bean.WorkCountBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountResponseBean;
import com.pelribex.utils.AmountUtils;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.MoneyFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *  小票格式构建
 */

public class ReceiptBuilder2 extends ReceiptBuilder {

    /**
     * The spacer is only passed on to ReceiptBuilder; this class does not use it itself.
     */
    public ReceiptBuilder2(PrintSpacer spacer) {
        super(spacer);
    }

    /**
     * 结账单
     */
    @Override
    public ArrayList<PrintItemBean> buildPayBill(PayBillPrintBean printBean) {
        // Every list getter of printBean (top info, items, discounts, pay ways, tickets, CRM info)
        // must return a non-null list, since size() is called on each.
        ArrayList<PrintItemBean> printItems = new ArrayList<>();

        PrintLayoutUtil.addTwoBlankItems(printItems);

        //店铺Head
        printItems.add(new PrintItemBean(printBean.getHead(), true, true));

        // 单号，台位，餐别等等
        for (int i = 0, size = printBean.getTopInfo().size(); i < size; i++) {
            printItems.add(new PrintItemBean(printBean.getTopInfo().get(i)));
        }
        // getPrintTime supplies the print count, so a value of 2 prints "第2次打印", the second
        // printing.
        printItems.add(new PrintItemBean("第" + printBean.getPrintTime() + "次打印"));
        PrintLayoutUtil.addDashSeparator(printItems);

        // Header labels are separated by ideographic spaces (U+3000), not ASCII spaces.
        printItems.add(new PrintItemBean("品项　　数量　　单价　　小计　"));
        PrintLayoutUtil.addDashSeparator(printItems);

        //items 购物车
        for (int i = 0, size = printBean.getItems().size(); i < size; i++) {
            PrintDishInfo dishInfo = printBean.getItems().get(i);

            // TextUtils.isEmpty treats null and "" alike, so a dish "Rice" with unit "bowl" prints
            // "Rice(bowl)" and without a unit just "Rice".
            String itemName = TextUtils.isEmpty(dishInfo.getUnitName()) ?
                    dishInfo.getName() : (dishInfo.getName() + "(" + dishInfo.getUnitName() + ")");

            // Each dish takes two lines: the full name alone, then the quantity, price and
            // subtotal row, which does not carry the name.
            printItems.add(new PrintItemBean(itemName));

            //格式为数量、单价、小计各占指定列宽
            printItems.add(new PrintItemBean(PrintLayoutUtil.formatSalesRow(dishInfo.getQty(), dishInfo.getPrice(), dishInfo.getTotal())));
        }

        // disconunt优惠 start
        int discountSize = printBean.getDisContInfo().size();

        // The whole discount section, separators included, is left out when there are no discount
        // lines.
        if (discountSize > 0) {
            PrintLayoutUtil.addDashSeparator(printItems);

            printItems.add(new PrintItemBean("优惠信息", true));

            PrintLayoutUtil.addDashSeparator(printItems);

            for (int i = 0; i < discountSize; i++) {
                printItems.add(new PrintItemBean(printBean.getDisContInfo().get(i)));
            }
        }
        // disconunt优惠 end

        PrintLayoutUtil.addDashSeparator(printItems);

        // assessment 金额信息 start 结算方式/金额
        printItems.add(new PrintItemBean("结算方式　　　　　　　　　金额"));
        PrintLayoutUtil.addDashSeparator(printItems);

        int payListSize = printBean.getPayWayInfos().size();
        for (int i = 0; i < payListSize; i++) {
            PayWayPrintInfo info = printBean.getPayWayInfos().get(i);

            // One aligned name-and-amount line per payment method, in list order.
            printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount(info.getName(), info.getMoney())));
        }

        PrintLayoutUtil.addDashSeparator(printItems);

        // The six summary lines print unconditionally and in this order.
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("合计", printBean.getAllMoney())));
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("总优惠", printBean.getDiscont())));
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("应收", printBean.getAR())));
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("实收", printBean.getAA())));
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("找零", printBean.getGiveChange())));
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("抹零", printBean.getAutoRnd())));


        // assessment 金额信息 end

        if ((printBean.getTickets().size() > 0) || (printBean.getCrmInfo().size() > 0)) {
            // Two blank items set the CRM block apart from the totals above it.
            PrintLayoutUtil.addTwoBlankItems(printItems);

            printItems.add(new PrintItemBean("CRM结算信息", true, true));

            int crmSize = printBean.getCrmInfo().size();
            if (crmSize > 0) {
                PrintLayoutUtil.addDashSeparator(printItems);

                for (int i = 0; i < crmSize; i++) {
                    CrmInfo info = printBean.getCrmInfo().get(i);
                    // String.concat throws on a null argument, so each CRM entry needs a non-null
                    // name and value.
                    printItems.add(new PrintItemBean(info.getName().concat("：").concat(info.getValue())));
                }
            }

            int ticketsSize = printBean.getTickets().size();
            if (ticketsSize > 0) {
                PrintLayoutUtil.addDashSeparator(printItems);

                printItems.add(new PrintItemBean("三个月到期券"));

                PrintLayoutUtil.addDashSeparator(printItems);
                printItems.add(new PrintItemBean("名称　　　　　　张数　到期时间"));

                PrintLayoutUtil.addDashSeparator(printItems);

                for (int i = 0; i < ticketsSize; i++) {
                    TicketInfo info = printBean.getTickets().get(i);
                    // formatItemRow gets name, count and expiry time, matching the three labels of
                    // the header added just above.
                    printItems.add(new PrintItemBean(PrintLayoutUtil.formatItemRow(info.getName(), info.getQty(), info.getEndTime())));
                }
            }
        }

        PrintLayoutUtil.addDashSeparator(printItems);
        PrintLayoutUtil.addFiveBlankItems(printItems);
        return printItems;
    }

    /**
     * 打印客单
     */
    @Override
    public ArrayList<PrintItemBean> buildGuestBill(GuestBillPrintBean printBean) {
        // Built like the pay bill's top part without the print count line; the header has a remark
        // column, which formatTotalRow receives as its fourth value.
        ArrayList<PrintItemBean> printItems = new ArrayList<>();

        PrintLayoutUtil.addTwoBlankItems(printItems);

        //店铺Head
        printItems.add(new PrintItemBean(printBean.getHead(), true, true));

        // 单号，台位，餐别等等
        int topSize = printBean.getTopInfo().size();
        for (int i = 0; i < topSize; i++) {
            printItems.add(new PrintItemBean(printBean.getTopInfo().get(i)));
        }

        PrintLayoutUtil.addDashSeparator(printItems);

        printItems.add(new PrintItemBean("品项　　数量　单价　小计　　注"));
        PrintLayoutUtil.addDashSeparator(printItems);

        //items 购物车
        int itemSize = printBean.getItems().size();
        for (int i = 0; i < itemSize; i++) {
            PrintDishInfo dishInfo = printBean.getItems().get(i);

            String itemName = TextUtils.isEmpty(dishInfo.getUnitName()) ?
                    dishInfo.getName() : (dishInfo.getName() + "(" + dishInfo.getUnitName() + ")");

            printItems.add(new PrintItemBean(itemName));

            //格式为数量、单价、小计各占指定列宽
            printItems.add(new PrintItemBean(PrintLayoutUtil.formatTotalRow(dishInfo.getQty(), dishInfo.getPrice(), dishInfo.getTotal(), dishInfo.getRerarks())));
        }

        PrintLayoutUtil.addDashSeparator(printItems);
        // The bottom info lines follow the separator directly; this slip has no payment or totals
        // section.
        int bottomSize = printBean.getBottomInfo().size();
        for (int i = 0; i < bottomSize; i++) {
            printItems.add(new PrintItemBean(printBean.getBottomInfo().get(i)));
        }
        PrintLayoutUtil.addFiveBlankItems(printItems);
        return printItems;
    }

    /**
     * 落单单
     */
    @Override
    public ArrayList<PrintItemBean> buildOrderList(OrderListPrintBean printBean) {
        // Same as buildCancel except that remarks print in the big font.
        ArrayList<PrintItemBean> printItems = new ArrayList<>();
        PrintLayoutUtil.addTwoBlankItems(printItems);
        printItems.add(new PrintItemBean(printBean.getHead(), true, true));

        //餐桌
        printItems.add(new PrintItemBean(printBean.getTableName(), true, true));

        // 单号，台位，餐别等等
        for (int i = 0, size = printBean.getTopInfo().size(); i < size; i++) {
            printItems.add(new PrintItemBean(printBean.getTopInfo().get(i)));
        }

        PrintLayoutUtil.addDashSeparator(printItems);

        printItems.add(new PrintItemBean("品项　　　　　　　　　　　数量"));

        PrintLayoutUtil.addDashSeparator(printItems);

        //items 购物车
        for (int i = 0, size = printBean.getItems().size(); i < size; i++) {
            PrintDishInfo dishInfo = printBean.getItems().get(i);

            String itemName = TextUtils.isEmpty(dishInfo.getUnitName()) ?
                    dishInfo.getName() : (dishInfo.getName() + "(" + dishInfo.getUnitName() + ")");

            // Unlike the billing slips, name and quantity share one line, under the "品项…数量"
            // header.
            printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount(itemName, dishInfo.getQty())));

            if (!TextUtils.isEmpty(dishInfo.getRerarks())) {

                PrintItemBean rerarksBean = new PrintItemBean(dishInfo.getRerarks());
                // Remarks go on their own line in the big font, and only when non-empty.
                rerarksBean.setSize(PrintItemBean.fontSize.big); //备注字体大
                printItems.add(rerarksBean);
            }
        }

        PrintLayoutUtil.addDashSeparator(printItems);
        for (int i = 0, size = printBean.getBottomInfo().size(); i < size; i++) {
            printItems.add(new PrintItemBean(printBean.getBottomInfo().get(i)));
        }
        PrintLayoutUtil.addFiveBlankItems(printItems);
        return printItems;
    }

    /**
     * 结账稽核单
     */
    @Override
    public ArrayList<PrintItemBean> buildAuditSheet(WorkCountResponseBean chargeBean, CheckBill payBillAudit) {
        // payBillAudit must be non-null; chargeBean may be null, in which case only the audit
        // section is produced.
        ArrayList<PrintItemBean> printItems = new ArrayList<>();

        PrintLayoutUtil.addTwoBlankItems(printItems);
        printItems.add(new PrintItemBean("结班稽核单", true, true));
        printItems.add(new PrintItemBean("No." + payBillAudit.getShopId()));
        PrintLayoutUtil.addDashSeparator(printItems);

        printItems.add(new PrintItemBean("签到时间:" + payBillAudit.getBeginTime()));
        printItems.add(new PrintItemBean("打印时间:" + payBillAudit.getEndTime()));
        PrintLayoutUtil.addDashSeparator(printItems);

        //服务员
        printItems.add(new PrintItemBean("服务员:" + payBillAudit.getRemark()));
        PrintLayoutUtil.addDashSeparator(printItems);

        // The check keeps a second dash separator from following the one above when there are no
        // payments.
        if (payBillAudit.getPayments().size() > 0) {
            for (CheckBill.PaymentEntry entry : payBillAudit.getPayments()) {
                printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount(entry.getName(), entry.getAmount())));
            }
            PrintLayoutUtil.addDashSeparator(printItems);
        }

        // The receivable subtotal line takes its amount from getStatus.
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("应收小计", payBillAudit.getStatus())));

        PrintLayoutUtil.addDashSeparator(printItems);
        PrintLayoutUtil.addFiveBlankItems(printItems);
        // When charge data exists, a second CRM card-sale and top-up section follows the five
        // blank lines, repeating the shop number, times and waiter from payBillAudit.
        if (chargeBean != null) {
            printItems.add(new PrintItemBean("CRM售卡充值", true, true));
            printItems.add(new PrintItemBean("No." + payBillAudit.getShopId()));
            PrintLayoutUtil.addDashSeparator(printItems);

            printItems.add(new PrintItemBean("签到时间:" + payBillAudit.getBeginTime()));
            printItems.add(new PrintItemBean("打印时间:" + payBillAudit.getEndTime()));
            PrintLayoutUtil.addDashSeparator(printItems);

            //服务员
            printItems.add(new PrintItemBean("服务员:" + payBillAudit.getRemark()));
            PrintLayoutUtil.addDashSeparator(printItems);

            // getData must be non-null whenever chargeBean is, since it is used without a check.
            WorkCountBean bean = chargeBean.getData();
            printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("售卡张数", bean.getSaleCardCount())));
            // As with payments, the separators around the charge list appear only when it has
            // entries.
            if (bean.getChargePay().size() > 0) {
                PrintLayoutUtil.addDashSeparator(printItems);
                for (ChargePayBean payBean : bean.getChargePay()) {
                    printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount(payBean.getName(), payBean.getSumMoney())));
                }
                PrintLayoutUtil.addDashSeparator(printItems);
            }

            printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("充值小计", bean.getChargeMoney())));

            PrintLayoutUtil.addDashSeparator(printItems);
            PrintLayoutUtil.addFiveBlankItems(printItems);
        }
        return printItems;
    }

    @Override
    public ArrayList<PrintItemBean> buildPrepaidBill(SettlementInfo settlementInfo) {
        AppLog.log("预结单样式");
        ArrayList<PrintItemBean> printItems = new ArrayList<>();

        PrintLayoutUtil.addTwoBlankItems(printItems);

        //标题信息
        printItems.add(new PrintItemBean("预结单", true, true));

        // The settlement number is a second title line under "预结单".
        printItems.add(new PrintItemBean(settlementInfo.getSettleNo(), true, true));
        PrintLayoutUtil.addBlankItem(printItems);

        // Only the first bill in settlementInfo is read here and below, so an empty bill list
        // throws IndexOutOfBoundsException at get(0).
        printItems.add(new PrintItemBean("No." + settlementInfo.getBills().get(0).bsNo));
        printItems.add(new PrintItemBean("收银员:" + settlementInfo.getOrderNo()));
        // The print time is taken when the slip is built, in the device's default time zone.
        String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        printItems.add(new PrintItemBean("打印时间:" + timeStr));
        PrintLayoutUtil.addDashSeparator(printItems);

        printItems.add(new PrintItemBean("品项　　数量　单价　小计　　注"));
        PrintLayoutUtil.addDashSeparator(printItems);

        ArrayList<SettlementInfo.SettleItem> items = settlementInfo.getBills().get(0).items;
        //items 购物车
        for (int i = 0; i < items.size(); i++) {
            SettlementInfo.SettleItem dishInfo = items.get(i);

            // Here the parentheses hold the item remark rather than a unit, and the fourth column
            // of the row below is profMode.
            String itemName = TextUtils.isEmpty(dishInfo.remark) ?
                    dishInfo.itemName : (dishInfo.itemName + "(" + dishInfo.remark + ")");

            printItems.add(new PrintItemBean(itemName));

            //格式为数量、单价、小计各占指定列宽
            printItems.add(new PrintItemBean(PrintLayoutUtil.formatTotalRow(dishInfo.qty, dishInfo.oriPrice, dishInfo.subTotal, dishInfo.profMode)));
        }

        ArrayList<SettlementInfo.DiscountInfo> discInfos = settlementInfo.getDiscInfos();
        // disconunt优惠 start
        int discountSize = discInfos.size();
        // Only discount plan names are printed, one per line; amounts appear in the totals that
        // follow.
        if (discountSize > 0) {
            PrintLayoutUtil.addDashSeparator(printItems);
            printItems.add(new PrintItemBean("优惠信息"));
            PrintLayoutUtil.addDashSeparator(printItems);
            for (int i = 0; i < discInfos.size(); i++) {
                SettlementInfo.DiscountInfo entity = discInfos.get(i);
                printItems.add(new PrintItemBean(entity.getDiscPlanName()));
            }
        }
        PrintLayoutUtil.addDashSeparator(printItems);
        //金额信息
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("合计：", MoneyFormat.format2(settlementInfo.getBills().get(0).itemFee))));
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("会员价：", MoneyFormat.format2(settlementInfo.getBills().get(0).billRemark))));
        // Total discount is item fee minus settled receivable: item fee 100 and receivable 88
        // print 12.
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("优惠总额：", AmountUtils.subtract(settlementInfo.getBills().get(0).itemFee, settlementInfo.getSettleAR()))));
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount(">>抹零金额：", MoneyFormat.format2(settlementInfo.getAutoRound()))));
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount(">>定额优惠：", MoneyFormat.format2(settlementInfo.getFixDisc()))));

        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("应收金额：", MoneyFormat.format2(settlementInfo.getSettleAR()))));
        // The card line and the still-due line both use calculateTotal; still due is receivable
        // minus that total, so receivable 88 and a total of 50 leave 38.
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("会员卡消费：", MoneyFormat.format2(settlementInfo.calculateTotal()))));
        printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount("还需支付：", MoneyFormat.format2(AmountUtils.subtract(settlementInfo.getSettleAR(), settlementInfo.calculateTotal())))));

        PrintLayoutUtil.addDashSeparator(printItems);
        PrintLayoutUtil.addFiveBlankItems(printItems);
        return printItems;
    }

    /**
     * 取消单
     */
    @Override
    public ArrayList<PrintItemBean> buildCancel(CancelPrintBean printBean) {
        // Built like buildOrderList line for line, except for the size of the remark lines.
        ArrayList<PrintItemBean> printItems = new ArrayList<>();
        PrintLayoutUtil.addTwoBlankItems(printItems);
        printItems.add(new PrintItemBean(printBean.getHead(), true, true));

        //餐桌
        printItems.add(new PrintItemBean(printBean.getTableName(), true, true));

        // 单号，台位，餐别等等
        for (int i = 0, size = printBean.getTopInfo().size(); i < size; i++) {
            printItems.add(new PrintItemBean(printBean.getTopInfo().get(i)));
        }

        PrintLayoutUtil.addDashSeparator(printItems);

        printItems.add(new PrintItemBean("品项　　　　　　　　　　　数量"));

        PrintLayoutUtil.addDashSeparator(printItems);

        //items 购物车
        for (int i = 0, size = printBean.getItems().size(); i < size; i++) {
            PrintDishInfo dishInfo = printBean.getItems().get(i);

            String itemName = TextUtils.isEmpty(dishInfo.getUnitName()) ?
                    dishInfo.getName() : (dishInfo.getName() + "(" + dishInfo.getUnitName() + ")");

            printItems.add(new PrintItemBean(PrintLayoutUtil.formatNameAmount(itemName, dishInfo.getQty())));

            if (!TextUtils.isEmpty(dishInfo.getRerarks())) {

                PrintItemBean rerarksBean = new PrintItemBean(dishInfo.getRerarks());

                // No setSize call here, so remarks keep the default size, unlike on the order
                // slip.
                printItems.add(rerarksBean);
            }
        }

        PrintLayoutUtil.addDashSeparator(printItems);
        for (int i = 0, size = printBean.getBottomInfo().size(); i < size; i++) {
            printItems.add(new PrintItemBean(printBean.getBottomInfo().get(i)));
        }
        PrintLayoutUtil.addFiveBlankItems(printItems);
        return printItems;
    }
}
