// Stand-in for the iBoxPay terminal's print job (no registry serves it): its items in order.
package com.iboxpay.print.model;

import java.util.ArrayList;
import java.util.List;

public class PrintJobInfo {
    public final List<PrintItemJobInfo> items = new ArrayList<PrintItemJobInfo>();

    public void addPrintItemJobTask(PrintItemJobInfo item) {
        items.add(item);
    }
}
