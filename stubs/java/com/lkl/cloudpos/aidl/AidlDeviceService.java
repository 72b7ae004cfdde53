// Stand-in for the Lakala cloud POS device service (AIDL, no registry serves it): hands out the
// printer, the contactless and the magnetic card reader. Stub is the terminal's service itself;
// under Robolectric a test registers a new Stub() as the binder of the intent that the app binds
// (action lkl_cloudpos_mid_service).
package com.lkl.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.lkl.cloudpos.aidl.magcard.AidlMagCard;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.rfcard.AidlRFCard;

public interface AidlDeviceService {
    IBinder getPrinter() throws RemoteException;

    IBinder getRFIDReader() throws RemoteException;

    IBinder getMagCardReader() throws RemoteException;

    class Stub extends Binder implements AidlDeviceService {
        public static AidlDeviceService asInterface(IBinder binder) {
            return binder instanceof AidlDeviceService ? (AidlDeviceService) binder : null;
        }

        @Override
        public IBinder getPrinter() {
            return new AidlPrinter.Stub();
        }

        @Override
        public IBinder getRFIDReader() {
            return new AidlRFCard.Stub();
        }

        @Override
        public IBinder getMagCardReader() {
            return new AidlMagCard.Stub();
        }
    }
}
