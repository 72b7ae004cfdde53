/*
 * Chooses a printer driver from the equipment setting, read at each call, and every call
 * constructs a new driver. Each driver runs BasePrinter's constructor, so the context must be an
 * Activity. Codes 1 to 9 and 11 map to specific drivers, and any other code gives
 * UnsupportedPrinter.
 */
package com.pelribex.print.driver;

import android.content.Context;

import com.pelribex.TCSLApplication;

public class PrinterFactory {
    public static BasePrinter create(Context context) {
        final int printerModel = TCSLApplication.getInstance().getSettings().getEquipment();
        BasePrinter printer;
        switch (printerModel) {
            case 1:
                printer = new LklPrinter(context);
                break;
            case 2:
                printer = new WangPosPrinter(context);
                break;
            case 3:
                printer = new YunnexPrinter(context);
                break;
            case 4:
                printer = new IboxPrinter(context);
                break;
            case 5:
                printer = new ShangmiPrinter(context);
                break;
            case 6:
                printer = new MeituanPrinter(context);
                break;
            case 7:
                printer = new UmsPrinter(context);
                break;
            case 8:
                printer = new DevicePrinter(context);
                break;
            case 9:
                printer = new BitmapPrinter(context);
                break;
            case 11:
                printer = new LandiPrinter(context);
                break;
            default:
                printer = new UnsupportedPrinter(context);
        }

        return printer;
    }
}
