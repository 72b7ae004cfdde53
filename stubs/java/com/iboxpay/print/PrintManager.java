// Stand-in for the iBoxPay terminal's print service (no registry serves it; on the terminal it is
// the system service "iboxpay_print"): it records each item's text (stub.device.PrintRecorder) and
// reports the job printed (status 0).
package com.iboxpay.print;

import android.os.RemoteException;

import com.iboxpay.print.model.PrintItemJobInfo;
import com.iboxpay.print.model.PrintJobInfo;

import stub.device.PrintRecorder;

public class PrintManager {
    public void printLocaleJob(PrintJobInfo job, IPrintJobStatusCallback callback) throws RemoteException {
        for (PrintItemJobInfo item : job.items) {
            PrintRecorder.print(item.text);
        }
        callback.onPrintJobStatusChange(0, "");
    }
}
