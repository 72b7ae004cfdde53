/*
 * Picks the receipt builder from the equipment setting: 4 gives ReceiptBuilder2 with
 * ModelFourPrinterDriver, and any other value gives PrintHelperImpl with PrintSpacer.
 */
package com.pelribex.print.receipt;

import com.pelribex.TCSLApplication;
import com.pelribex.print.PrintHelperImpl;
import com.pelribex.print.layout.ModelFourPrinterDriver;
import com.pelribex.print.layout.PrintSpacer;

public class PrintServiceFactory {
    // 按打印机类型选择打印实现
    public static ReceiptBuilder create(){
        // Reads the setting on each call and returns a new instance.
        return TCSLApplication.getInstance().getSettings().getEquipment() == 4 ? new ReceiptBuilder2(new ModelFourPrinterDriver())
                : new PrintHelperImpl(new PrintSpacer());
    }
}
