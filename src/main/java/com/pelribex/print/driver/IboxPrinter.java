/*
 * Sends receipt items as one job to a print service that is looked up from the application under a
 * custom service name. The asynchronous status updates are mapped back onto the BasePrinter hooks.
 * Each item becomes one text line ending in a newline: titles use a three-argument character
 * setting and body lines a two-argument one. Any throwable raised while building or submitting the
 * job is reported as a failure; otherwise the outcome arrives later on StatusCallback.
 */
package com.pelribex.print.driver;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.iboxpay.print.IPrintJobStatusCallback;
import com.iboxpay.print.PrintManager;
import com.iboxpay.print.model.CharacterParams;
import com.iboxpay.print.model.PrintItemJobInfo;
import com.iboxpay.print.model.PrintJobInfo;
import com.pelribex.R;
import com.pelribex.TCSLApplication;
import com.pelribex.print.base.bean.PrintItemBean;

import java.util.Collection;

class IboxPrinter extends BasePrinter
{
    // IBOX打印对象
    private PrintManager printManager = null;

    /**
     * Created once in the constructor and passed with every job submitted by this printer.
     */
    private final StatusCallback statusCallback;

    public IboxPrinter(Context context)
    {
        super(context);
        printManager = (PrintManager) TCSLApplication.getInstance().getSystemService("iboxpay_print");
        statusCallback = new StatusCallback();
    }

    @Override
    public void release()
    {
    }

    @Override
    protected void printItems(Collection<PrintItemBean> items)
    {
        try
        {
            PrintJobInfo printJobInfo = new PrintJobInfo();
            for (PrintItemBean d : items)
            {
                if (d.isTitle())
                {
                    printJobInfo.addPrintItemJobTask(new PrintItemJobInfo(d.getText() + "\n", new CharacterParams(2, 2,
                            1)));
                }
                else
                {
                    printJobInfo.addPrintItemJobTask(new PrintItemJobInfo(d.getText() + "\n", new CharacterParams(2, 1)));
                }
            }
            printManager.printLocaleJob(printJobInfo, statusCallback);

        }
        catch (Throwable e)
        {
            // Catches Throwable rather than only Exception, so errors as well as a null
            // printManager from getSystemService end in onPrintFailed.
            onPrintFailed();
        }
    }

    private class StatusCallback extends IPrintJobStatusCallback.Stub
    {
        @Override
        public void onPrintJobStatusChange(int status, String message) throws RemoteException
        {
            // Status 0 ends the job as a success and 1 is only logged as the start; 4 is reported
            // with the print_again text, and any other code is a failure.
            switch (status)
            {
            case 0:
                onPrintSuccess();
                break;
            case 1:
                Log.i("Log", "盒子支付开始打印");
                break;
            case 4:
                onPrintError(TCSLApplication.getInstance().getResources().getString(R.string.print_again));
                break;
            default:
                onPrintFailed();
                break;
            }
        }
    }
}
