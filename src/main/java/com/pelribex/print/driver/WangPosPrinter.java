/*
 * Sends each item as a line of text to the device printer object obtained in openPrinter. Status
 * events from PrintStatusListener are mapped onto BasePrinter's success and error callbacks, which
 * report back on the main thread.
 */
package com.pelribex.print.driver;

import android.content.Context;

import cn.weipass.a.a.b.w;
import cn.weipass.a.a.k;

import com.pelribex.R;
import com.pelribex.TCSLApplication;
import com.pelribex.print.base.bean.PrintItemBean;
import com.pelribex.print.base.bean.WangPosPrintItemObj;

import java.util.Collection;

class WangPosPrinter extends BasePrinter {
    private final int wideWidth = 48;
    private final int largeSize = 32;
    private final int mediumSize = 24;
    private final int titleSize = 16;
    private k printer;

    public WangPosPrinter(Context context) {
        super(context);
        openPrinter();
    }

    private PrintStatusListener listener;
    /**
     * 打开打印机服务连接
     */
    public void openPrinter() {
        try {
            // Any failure leaves printer null; printItems then throws a NullPointerException,
            // which is caught and reported through onPrintFailed.
            printer = w.e().b();
        } catch (Exception e) {
            printer = null;
        }
    }

    @Override
    public void release() {
    }

    @Override
    protected void printItems(Collection<PrintItemBean> items) {
        try {
            // The listener is created once and reused for every print on this driver.
            if(listener==null){
                listener=new PrintStatusListener();
            }
            printer.a(listener);
            for (PrintItemBean item : items) {
                WangPosPrintItemObj obj;
                if (item.isTitle()) {
                    // Titles are centred in a width of 16 with padCenter and use EXTRALARGE; other
                    // items use WangPosPrintItemObj's defaults.
                    obj = new WangPosPrintItemObj(padCenter(titleSize, item.getText()), k.b_2.EXTRALARGE);
                } else {
                    obj = new WangPosPrintItemObj(item.getText());
                }
                // Appending "" turns a null text into the string "null".
                printer.a(obj.getText()+"", obj.getFamily(), obj.getSize(), obj.getStyle());
            }
            printer.b();
        } catch (Exception e) {
            onPrintFailed();
        }
    }
    private class PrintStatusListener implements cn.weipass.a.a.i.b_2
    {
        @Override
        public void a(int status, String message) {
            // Status 3 is success, status 1 is an error carrying the print_again message, and
            // every other status is an error with an empty message.
            switch (status) {
                case 1:
                    //提示打印机打印
                    onPrintError(TCSLApplication.getInstance().getResources().getString(R.string.print_again));
                    break;
                case 2:
                    onPrintError("");
                    break;
                case 3:
                    onPrintSuccess();
                    break;
                case 4:
                    onPrintError("");
                    break;
                case 6:
                    onPrintError("");
                    break;
                default:
                    onPrintError("");
                    break;
            }
        }
    }

}
