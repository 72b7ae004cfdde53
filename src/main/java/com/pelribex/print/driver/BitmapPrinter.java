/*
 * Draws receipt items into a builder object at increasing vertical offsets, then runs the job and
 * maps its integer result onto the BasePrinter success and error hooks. Titles are centred through
 * padCenter and drawn at a larger size than body lines. Any exception thrown while building or
 * running the job is reported as a plain print failure.
 */
package com.pelribex.print.driver;

import android.content.Context;

import com.pelribex.R;
import com.pelribex.TCSLApplication;
import com.pelribex.print.base.bean.PrintItemBean;

import java.util.Collection;

public class BitmapPrinter extends BasePrinter
{
    /**
     * Created by initBuilder in the constructor; printItems reuses this same instance for every
     * job.
     */
    private android.a.a_2 builder;

    public BitmapPrinter(Context context)
    {
        super(context);
        initBuilder();
    }

    @Override
    public void release()
    {

    }

    public void initBuilder()
    {
        builder = new android.a.a_2();
    }

    @Override
    protected void printItems(Collection<PrintItemBean> items)
    {
        try
        {
            builder.a(384, -1);
            builder.a();
            // Running offset: each call's return value is added here and passed as the next item's
            // offset argument, so items are stacked in the order given.
            int offlineY = 0;
            for (PrintItemBean item : items)
            {
                if (item.isTitle())
                {
                    offlineY += builder.a(padCenter(20, item.getText()), 0, offlineY, 384, -1, "arial", 36, 0, 0, 0);
                }
                else
                {
                    offlineY += builder.a(item.getText(), 0, offlineY, 384, -1, "arial", 24, 0, 0, 0);
                }
            }
            // 开始打印
            int runResult = builder.a(0);

            // Zero means success, and -1 is reported with the print_again string resource; every
            // other value is reported through onPrintError.
            if (runResult == 0)
            {
                onPrintSuccess();
            }
            else if (runResult == -1)
            {
                onPrintError(TCSLApplication.getInstance().getResources().getString(R.string.print_again));
            }
            else if (runResult == -2)
            {
                onPrintError("");
            }
            else
            {
                onPrintError("");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            onPrintFailed();
        }
    }

    @Override
    protected String padCenter(int maxLength, String rawString)
    {
        // padLength goes negative when the text is longer than maxLength, and the loop below then
        // runs zero times.
        int strLength = textLength(rawString);
        int padLength = maxLength - strLength;
        String resultString = "";
        for (int i = 0; i < (padLength / 4); i++)
        {
            resultString += "";
        }
        resultString += rawString;
        return resultString;
    }
}
