/*
 * Prints receipt items through a shared UmsPrinterManager and receives the outcome on this object,
 * which implements OnPrintResultListener. Titles are centred with left padding and marked big;
 * body lines are marked normal. An exception thrown while submitting is reported as a failure.
 * onPrintResult maps the result code to success or an error, and release destroys the manager.
 */
package com.pelribex.print.driver;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.pelribex.R;
import com.pelribex.TCSLApplication;
import com.pelribex.print.base.UmsPrinterManager;
import com.pelribex.print.base.bean.PrintItemBean;
import com.pelribex.print.base.bean.UmsPrintItem;
import com.ums.upos.sdk.printer.OnPrintResultListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

public class UmsPrinter extends BasePrinter implements OnPrintResultListener
{
    private final UmsPrinterManager baseHelper;

    public UmsPrinter(Context context)
    {
        super(context);
        baseHelper = UmsPrinterManager.getInstance(TCSLApplication.getInstance());
    }

    @Override
    protected void printItems(Collection<PrintItemBean> items)
    {
        try
        {
            ArrayList<UmsPrintItem> ySPrintItems = new ArrayList<UmsPrintItem>();
            for (PrintItemBean d : items)
            {
                if (d.isTitle())
                {
                    ySPrintItems.add(new UmsPrintItem(padCenter(d.getText(), PrintItemBean.fontSize.big),
                            PrintItemBean.fontSize.big));
                }
                else
                {
                    ySPrintItems.add(new UmsPrintItem(d.getText(), PrintItemBean.fontSize.normal));
                }
            }
            baseHelper.print(ySPrintItems, this);
        }
        catch (Exception e)
        {
            onPrintFailed();
        }
    }

    /**
     * Measures width in GBK bytes, so each common Chinese character counts as two. The line width
     * is 32 for normal text and 24 for big text, and half of the remaining width is prepended as
     * spaces. Example: a four-character Chinese title at big size is 8 bytes, giving offset 16, so
     * 8 spaces are prepended. If the encoding is unavailable, the length stays 0 and the full
     * half-width is prepended. Text wider than the line gets no padding.
     */
    protected String padCenter(String text, PrintItemBean.fontSize fontSize)
    {
        int padTextLength = 0;
        try
        {
            padTextLength = text.getBytes("GBK").length;
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        int offset = 0;
        switch (fontSize)
        {
        case normal:
            offset = 32 - padTextLength;
            break;
        case big:
            offset = 24 - padTextLength;
            break;
        default:
            break;
        }
        // 左侧补空格使文本居中
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < (offset / 2); i++)
        {
            sb.append(" ");
        }
        sb.append(text);
        return sb.toString();
    }

    @Override
    public void release()
    {
        super.release();
        baseHelper.destroy();
    }

    @Override
    public void onPrintResult(int arg0)
    {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        // Only 0 is success; -1005 is reported with the print_again text, and every other code
        // goes to onPrintError.
        switch (arg0)
        {
        case 0:
            onPrintSuccess();
            break;
        case -1004:
            onPrintError("");
            break;
        case -1005:
            onPrintError(TCSLApplication.getInstance().getResources().getString(R.string.print_again));
            break;
        case -1007:
            onPrintError("");
            break;
        case -1008:
            onPrintError("");
            break;
        case -1009:
            onPrintError("");
            break;
        default:
            onPrintError("");
            break;
        }
    }
}
