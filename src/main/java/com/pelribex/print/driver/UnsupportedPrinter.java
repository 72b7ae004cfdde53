/*
 * Reports every print request as a failure without contacting any device; release and
 * onActivityResult are inherited unchanged from BasePrinter.
 */
package com.pelribex.print.driver;

import android.content.Context;

import com.pelribex.print.base.bean.PrintItemBean;

import java.util.Collection;

class UnsupportedPrinter extends BasePrinter
{
    public UnsupportedPrinter(Context context)
    {
        super(context);
    }

    @Override
    protected void printItems(Collection<PrintItemBean> items)
    {
        onPrintFailed();
    }
}
