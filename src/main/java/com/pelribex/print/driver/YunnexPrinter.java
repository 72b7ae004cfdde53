/*
 * Builds the print job as an Intent and hands it to another activity with startActivityForResult.
 * The outcome comes back through onActivityResult, which the hosting activity has to forward, and
 * is mapped to success or error.
 */
package com.pelribex.print.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelribex.R;
import com.pelribex.print.base.bean.PrintItemBean;
import com.yunnex.printlib.c_2;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

public class YunnexPrinter extends BasePrinter {
    private final int lineSize = 24;

    public YunnexPrinter(Context context) {
        super(context);
    }

    @Override
    protected void printItems(Collection<PrintItemBean> items) {
        try {
            Queue<c_2.a_2> printContents = new LinkedList<>();
            for (PrintItemBean item : items) {
                if (item.isTitle()) {
                    int titleSize = c_2.a(2);
                    printContents.offer(c_2.d(c_2.e(item.getText(), titleSize), 2));
                } else {
                    printContents.offer(c_2.a(c_2.b(item.getText())));
                }
            }
            Intent in = c_2.a(printContents);
            // Request code 0x7fff marks this job so onActivityResult can pick out its result.
            activity.startActivityForResult(in, 0x7fff);//打印
        } catch (Exception e) {
            onPrintFailed();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only for its own request code, so the caller knows the result was handled.
        // Any result other than RESULT_OK, cancel included, is reported as an error with the
        // print_again message.
        if (0x7fff == requestCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    onPrintSuccess();
                    break;
                default:
                    onPrintError(activity.getResources().getString(R.string.print_again));
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

}
