/*
 * Turns each kind of business record into receipt content through a ReceiptBuilder and hands that
 * content to a device-specific BasePrinter, which reports the outcome to the caller's
 * PrintCallback. The constructor picks the printer once from the context through PrinterFactory,
 * and the builder comes from PrintServiceFactory. Every print method is the same two-step path:
 * build, then print, with the callback passed through unchanged. The hosting activity must forward
 * its results through onActivityResult so that printers which print through another activity can
 * report back. release must be the last call on a helper.
 */
package com.pelribex.print;

import android.content.Context;
import android.content.Intent;

import com.pelribex.bean.Page;
import com.pelribex.print.bean.CancelPrintBean;
import com.pelribex.print.bean.GuestBillPrintBean;
import com.pelribex.print.bean.OrderListPrintBean;
import com.pelribex.print.bean.PayBillPrintBean;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.print.driver.PrinterFactory;
import com.pelribex.print.receipt.PrintServiceFactory;
import com.pelribex.print.receipt.ReceiptBuilder;
import com.pelribex.request.SettlementInfo;
import com.pelribex.server.mobilephone.audit.CheckBill;
import com.pelribex.server.mobilephone.crm.bean.ChargePrintBean;
import com.pelribex.server.mobilephone.crm.bean.ConsumePrintBean;
import com.pelribex.server.mobilephone.crm.bean.SalePrintBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountPrintBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountResponseBean;

public class PrintHelper
{
    /**
     * Set in the constructor and cleared by release; every print method and onActivityResult
     * dereference it, so none of them may be called after release.
     */
    private BasePrinter printer;

    /**
     * Chosen by PrintServiceFactory when the helper is created; each print method uses it to
     * convert its bean before printing.
     */
    private ReceiptBuilder converter = PrintServiceFactory.create();

    public PrintHelper(Context context)
    {
        printer = PrinterFactory.create(context);
    }

    /**
     * Returns whatever the printer reports for this request, so the caller can tell whether the
     * result belonged to a print job or must be handled elsewhere.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return printer.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the device model through a static BasePrinter method, so the answer does not depend
     * on which printer this helper created.
     */
    public boolean isAvailable()
    {
        return BasePrinter.isSupportedModel();
    }

    public void release()
    {
        printer.release();
        printer = null;
    }

    public void printPayBill(PayBillPrintBean payBillPrintBean, PrintCallback callback)
    {
        printer.print(converter.buildPayBill(payBillPrintBean), callback);
    }

    public void printGuestBill(GuestBillPrintBean guestBillPrintBean, PrintCallback callback)
    {
        printer.print(converter.buildGuestBill(guestBillPrintBean), callback);
    }

    public void printOrderList(OrderListPrintBean orderListPrintBean, PrintCallback callback)
    {
        printer.print(converter.buildOrderList(orderListPrintBean), callback);
    }

    public void printWorkCountResponse(WorkCountResponseBean workCountResponse, CheckBill checkBill,
            PrintCallback callback)
    {
        // The only print method that takes two inputs; both go to buildAuditSheet together.
        printer.print(converter.buildAuditSheet(workCountResponse, checkBill), callback);
    }

    public void printCheckout(SettlementInfo settlementInfo, PrintCallback callback)
    {
        printer.print(converter.buildPrepaidBill(settlementInfo), callback);
    }

    public void printCancel(CancelPrintBean cancelPrintBean, PrintCallback callback)
    {
        printer.print(converter.buildCancel(cancelPrintBean), callback);
    }

    public void printCharge(ChargePrintBean chargePrintBean, PrintCallback callback)
    {
        printer.print(converter.buildCharge(chargePrintBean), callback);
    }

    public void printSale(SalePrintBean salePrintBean, PrintCallback callback)
    {
        printer.print(converter.buildSale(salePrintBean), callback);
    }

    public void printConsume(ConsumePrintBean consumePrintBean, PrintCallback callback)
    {
        printer.print(converter.buildConsume(consumePrintBean), callback);
    }

    public void printWorkCount(WorkCountPrintBean workCountPrintBean, PrintCallback callback)
    {
        printer.print(converter.buildWorkCount(workCountPrintBean), callback);
    }

    public void printPage(Page page, PrintCallback callback)
    {
        printer.print(converter.buildPage(page), callback);
    }
}
