/*
 * A ReceiptBuilder that adds nothing of its own and is built from the PrintSpacer its superclass
 * needs.
 */
package com.pelribex.print;

import com.pelribex.print.layout.PrintSpacer;
import com.pelribex.print.receipt.ReceiptBuilder;

public class PrintHelperImpl extends ReceiptBuilder
{
    public PrintHelperImpl(PrintSpacer printSpacer)
    {
        super(printSpacer);
    }
}
