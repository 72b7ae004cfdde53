// Stand-in for the Lakala cloud POS printer (AIDL, no registry serves it). Stub is the terminal's
// printer: it records each item's text (stub.device.PrintRecorder) and reports the job finished.
package com.lkl.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import stub.device.PrintRecorder;

public interface AidlPrinter {
    void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException;

    class Stub extends Binder implements AidlPrinter {
        public static AidlPrinter asInterface(IBinder binder) {
            return binder instanceof AidlPrinter ? (AidlPrinter) binder : null;
        }

        @Override
        public void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException {
            for (PrintItemObj item : items) {
                PrintRecorder.print(item.getText());
            }
            listener.onPrintFinish();
        }
    }
}
