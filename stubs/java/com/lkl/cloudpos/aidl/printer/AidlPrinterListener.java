// Stand-in for the Lakala cloud POS print listener (AIDL, no registry serves it): the app's
// listeners extend Stub.
package com.lkl.cloudpos.aidl.printer;

import android.os.RemoteException;

public interface AidlPrinterListener {
    void onPrintFinish() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    abstract class Stub implements AidlPrinterListener {
    }
}
