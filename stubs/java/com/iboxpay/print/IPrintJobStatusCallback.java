// Stand-in for the iBoxPay terminal's print job status callback (AIDL, no registry serves it):
// 0 = printed, 1 = started, 4 = print again. The app's callbacks extend Stub.
package com.iboxpay.print;

import android.os.RemoteException;

public interface IPrintJobStatusCallback {
    void onPrintJobStatusChange(int status, String message) throws RemoteException;

    abstract class Stub implements IPrintJobStatusCallback {
    }
}
